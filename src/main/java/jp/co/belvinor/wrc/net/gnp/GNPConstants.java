package jp.co.belvinor.wrc.net.gnp;

public interface GNPConstants {
    /**
     * Reserved data for void data, whose size is 0.
     * This data is empty and unseizable.
     */
    public static final Object DATA_VOID = new Object();
    
    /**
     * Reserved data for undefined data, whose size is 0.
     * This is a pseudo data, which is empty and seizable.
     */
    public static final Object DATA_UNDEF = new Object();

    /**
     * Encoding-type: normal
     */
    public static final byte ENCODING_LEADER = 0x40;            // '@'
    
    /**
     * Encoding-type: auxiliary mode
     */
    public static final byte AUX_LEADER = 0x3a;                 // ':'
    
    /**
     * The leader of a java-string-body.
     * This is used for occupying the place of 
     * reference tag in GNP data content.
     */
    public static final byte STRING_LEADER = 0x7c;              // '|'
    
    /**
     * The terminator of a java-string-body.
     */
    public static final byte STRING_TERMINATOR = 0x00;          // '\0'
    
    /**
     * Euc-jp code.
     */
    public static final byte EUCJIS = 0x65;                     // 'e'
    
    /**
     * Shift-jis code.
     */
    public static final byte SJIS = 0x73;                       // 's'
    
    /**
     * UTF-8 code.
     */
    public static final byte UTF8 = 0x75;                       // 'u'
    
    /**
     * GNP-message type for queries.
     */
    public static final byte MSG_QUERY = 0x01;
    
    /**
     * GNP-message type for updates.
     */
    public static final byte MSG_UPDATE = 0x02;
    
    /**
     * GNP-message type for controls.
     */
    public static final byte MSG_CONTROL = 0x03;
    
    /**
     * GNP-message type for synchronizations.
     */
    public static final byte MSG_SYNC = 0x07;
    
    /**
     * GNP-message type for echoing.
     */
    public static final byte MSG_ECHO = 0x08;
    
    /**
     * GNP-message type for xon.
     */
    public static final byte MSG_XON = 0x09;
    
    /**
     * GNP-message type for xoff.
     */
    public static final byte MSG_XOFF = 0x0a;
    
    /**
     * GNP-message type for opening session.
     */
    public static final byte MSG_OPEN_SESSION = 0x10;
    
    /**
     * GNP-message type for closing session.
     */
    public static final byte MSG_CLOSE_SESSION = 0x11;
    
    /**
     * GNP-message type for flushing session.
     */
    public static final byte MSG_FLUSH_SESSION = 0x12;
    
    /**
     * GNP-message type for block-start.
     */
    public static final byte MSG_BLOCK_START = 0x19;
    
    /**
     * GNP-message type for block-end.
     */
    public static final byte MSG_BLOCK_END = 0x1a;
    
    /**
     * GNP-message type for hellos.
     */
    public static final byte MSG_HELLO = 0x28;
    
    /**
     * GNP-message type for shutdown.
     */
    public static final byte MSG_SHUTDOWN = 0x29;
    
    /**
     * GNP-message type for mark changes.
     */
    public static final byte MSG_NOTIFY_CHANGE = 0x7f;
    
    /**
     * Mask bit for GNP-message type: reply
     */
    public static final byte MSG_REPLY_MASK = -128;             // (byte)0x80
    
    /**
     * Mask bit for GNP-message type: notify
     */
    public static final byte MSG_NOTIFY_MASK = 0x02;
    
    /**
     * Mask bit for GNP-message type: keep
     */
    public static final byte MSG_KEEP_MASK = 0x04;

    /**
     * Mask bit for GNP-message type: delegate
     */
    public static final byte MSG_DELEGATE_MASK = 0x08;

    /**
     * Mask bit for GNP-message type: error
     */
    public static final byte MSG_ERROR_MASK = 0x10;

    /**
     * Mask bit for GNP-message type: control
     */
    public static final byte MSG_CONTROL_MASK = 0x20;

    /**
     * Mask bit for GNP-message type: standard-body
     */
    public static final byte MSG_STD_BODY_MASK = 0x40;
    
    /**
     * Mask bit for GNP-message type: little-endian
     */
    public static final byte MSG_LITTLE_ENDIAN_MASK = -128;     // (byte)0x80
    
    /**
     * Mask bit for GNP-request type: periodic
     */
    public static final byte REQ_PERIODIC_MASK = 0x01;

    /**
     * Mask bit for GNP-request type: sporadic
     */
    public static final byte REQ_SPORADIC_MASK = 0x02;
    
    public static final byte REQ_PERIODIC_MARKER = 0x04;

    /**
     * Mask bit for GNP-packet type: the first can NOT be determined. 
     */
    public static final byte PCKT_VALUE_LIST = 0x08;
    
    /**
     * Mask bit for GNP-packet type: compressed
     */
    public static final byte PCKT_COMPRESSED_MASK = 0x10;       // '\020'
    
    /**
     * Mask bit for GNP-packet type: time
     */
    public static final byte PCKT_TIME_MASK = 0x20;             // '\040', ' '
    
    /**
     * Mask bit for GNP-packet type: tag
     */
    public static final byte PCKT_TAG_MASK = 0x40;
    
    /**
     * Mask bit for GNP-packet type: true flag of normal value packet.
     */
    public static final byte PCKT_VALUE_MASK = -128;            // (byte)0x80

    /**
     * Mask bit for GNP-packet type: true flag
     */
    public static final byte PCKT_VALUE_MARKER = -1;            // (byte)0xff
    
    /**
     * Type id for GNP-packet: time-value
     */
    public static final byte DATA_TIME_VALUE = 0x64;            // 'd'
    
    /**
     * Type id for GNP-packet: time-desc
     */
    public static final byte DATA_TIME_DESC = 0x65;             // 'e'
    
    /**
     * Type id for GNP-packet: value
     */
    public static final byte DATA_VALUE = 0x66;                 // 'f'

    /**
     * Normal status mask
     */
    public static final short STAT_VALID_MASK = -0x8000;        // (short)0x8000

    /**
     * GNP-data element-type: void
     */
    public static final byte TYPE_VOID = 0x00;
    
    /**
     * GNP-data element-type: byte
     */
    public static final byte TYPE_BYTE = 0x01;
    
    /**
     * GNP-data element-type: ubyte
     */
    public static final byte TYPE_UBYTE = 0x02;
    
    /**
     * GNP-data element-type: short
     */
    public static final byte TYPE_SHORT = 0x03;
    
    /**
     * GNP-data element-type: ushort
     */
    public static final byte TYPE_USHORT = 0x04;
    
    /**
     * GNP-data element-type: int
     */
    public static final byte TYPE_INT = 0x05;
    
    /**
     * GNP-data element-type: uint
     */
    public static final byte TYPE_UINT = 0x06;
    
    /**
     * GNP-data element-type: float
     */
    public static final byte TYPE_FLOAT = 0x07;
    
    /**
     * GNP-data element-type: event
     */
    public static final byte TYPE_EVENT = 0x08;
    
    /**
     * GNP-data element-type: double
     */
    public static final byte TYPE_DOUBLE = 0x09;
    
    /**
     * GNP-data element-type: string
     */
    public static final byte TYPE_STRING = 0x0a;
    
    /**
     * GNP-data element-type: bit
     */
    public static final byte TYPE_BIT = 0x0b;
    
    /**
     * GNP-data element-type: time
     */
    public static final byte TYPE_TIME = 0x0c;
    
    /**
     * GNP-data element-type: reference
     */
    public static final byte TYPE_REFERENCE = 0x0d;
    
    /**
     * Data size: void
     */
    public static final int SIZE_VOID = 0;
    
    /**
     * Data size: byte
     */
    public static final int SIZE_BYTE = 1;
    
    /**
     * Data size: ubyte
     */
    public static final int SIZE_UBYTE = 1;
    
    /**
     * Data size: short
     */
    public static final int SIZE_SHORT = 2;
    
    /**
     * Data size: ushort
     */
    public static final int SIZE_USHORT = 2;
    
    /**
     * Data size: int
     */
    public static final int SIZE_INT = 4;
    
    /**
     * Data size: uint
     */
    public static final int SIZE_UINT = 4;
    
    /**
     * Data size: float
     */
    public static final int SIZE_FLOAT = 4;
    
    /**
     * Data size: double
     */
    public static final int SIZE_DOUBLE = 8;
    
    /**
     * Data size: GNP-message header
     */
    public static final int SIZE_MSG_HDR = 20;
    
    /**
     * Data size: GNP-data header
     */
    public static final int SIZE_DATA_HDR = 16;
    
    /**
     * Data size: Tiny-packet
     */
    public static final int SIZE_TINY_PCKT = 1 + 1 + 1;
    
    /**
     * Data size: Short-packet
     */
    public static final int SIZE_SHORT_PCKT = SIZE_TINY_PCKT + SIZE_SHORT;
    
    /**
     * Data size: Byte-packet
     */
    public static final int SIZE_BYTE_PCKT = 5;
    
    /**
     * Data size: Int-packet
     */
    public static final int SIZE_INT_PCKT = SIZE_TINY_PCKT + SIZE_INT;
    
    /**
     * Data size: Double-packet
     */
    public static final int SIZE_DOUBLE_PCKT = SIZE_TINY_PCKT + SIZE_DOUBLE;
    
    /**
     * Data size: Compressed-packet
     */
    public static final int SIZE_COMPRESSED_BYTE_PCKT = 1 + 1 + SIZE_BYTE;
    
    /**
     * Data size: Compressed-packet
     */
    public static final int SIZE_COMPRESSED_SHORT_PCKT = 1 + 1 + SIZE_SHORT;
    
    /**
     * Data size: Compressed-packet
     */
    public static final int SIZE_COMPRESSED_INT_PCKT = 1 + 1 + SIZE_INT;
    
    /**
     * Data size: Compressed-packet
     */
    public static final int SIZE_COMPRESSED_DOUBLE_PCKT = 1 + 1 + SIZE_DOUBLE;

    /**
     * GNP-control: notify-server-return
     */
    public static final byte CTRL_NOTIFY_SERV_UP = 0x14;
    
    /**
     * GNP-control: notify-server-down
     */
    public static final byte CTRL_NOTIFY_SERV_DOWN = 0x15;
    
    /**
     * GNP-control: notify-server-change
     */
    public static final byte CTRL_NOTIFY_SERV_CHANGE = 0x16;
    
    /**
     * GNP-control: notify-server-login
     */
    public static final byte CTRL_NOTIFY_SERV_LOGIN = 0x17;
    
    /**
     * GNP-control: broadcast-msg
     */
    public static final int ADMIN_BROADCAST_MSG = 0x06;
    
    /**
     * GNP-control: broadcast-warn-msg
     */
    public static final int ADMIN_BROADCAST_WARN_MSG = 0x07;
    
    /**
     * GNP-control: broadcast-error-msg
     */
    public static final int ADMIN_BROADCAST_ERROR_MSG = 0x09;
    
    /**
     * GNP-control: notify-sheet-data-change
     */
    public static final int ADMIN_NOTIFY_SHEET_DATA_CHANGE = 30;
    
    /**
     * GNP-control: notify-config-data-change
     */
    public static final int ADMIN_NOTIFY_CONFIG_DATA_CHANGE = 31;
}
