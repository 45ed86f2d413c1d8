/*
 * Runs the administrative session of a GNP communicator. Opening it sends a hello request, and
 * when the open is accepted it checks health, starts a repeating heartbeat timer and lets the
 * communicator open the other sessions. Each heartbeat either restarts the communicator, when its
 * timestamp is older than the echo reply timeout, or sends an echo request. Incoming messages are
 * routed by type: replies go to the base session handling, peer hello and echo requests are
 * answered, and control messages become listener events. Events reach the registered listeners
 * through a ListenerInformer constant per event, passed to informAllListeners.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.util.Timer;

/**
 * Session object that manages administrative management.
 */
public class GNPAdmSession extends GNPSession {
	
	// KEYS For Communication PROPERTIES
	public static final String REPLY_HELLO_TIMEOUT = "reply-hello-timeout";
	/**
	 * These keys are read through comm.getIntProperty. The echo timeout is compared with
	 * System.currentTimeMillis differences, so it is in milliseconds.
	 */
	public static final String REPLY_ECHO_TIMEOUT = "reply-echo-timeout";
	public static final String HEARTBEAT_CYCLE = "heartbeat-cycle";
	
	/**
	 * There is one implementation per listener event, so informAllListeners handles locking,
	 * iteration and error logging once for all of them. The issue is null for the sent and timeout
	 * events.
	 */
	protected interface ListenerInformer {
		public abstract void informListener(GNPAdmSessionListener listener,
											GNPIssue issue);
	}
	
	protected static final ListenerInformer HELLO_SENT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.helloSent();
		}
	};
	
	protected static final ListenerInformer HELLO_REPLY_SENT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.helloReplySent();
		}
	};
	
	protected static final ListenerInformer HELLO_RECEIVED = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.helloReceived(issue);
		}
	};
	
	protected static final ListenerInformer HELLO_REPLY_RECEIVED = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.helloReplyReceived(issue);
		}
	};
	
	protected static final ListenerInformer HELLO_REPLY_TIMEOUT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.helloReplyTimeout();
		}
	};
	
	protected static final ListenerInformer ECHO_SENT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.echoSent();
		}
	};
	
	protected static final ListenerInformer ECHO_REPLY_SENT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.echoReplySent();
		}
	};
	
	protected static final ListenerInformer ECHO_RECEIVED = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.echoReceived(issue);
		}
	};
	
	protected static final ListenerInformer ECHO_REPLY_RECEIVED = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.echoReplyReceived(issue);
		}
	};
	
	protected static final ListenerInformer ECHO_REPLY_TIMEOUT = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.echoReplyTimeout();
		}
	};
	
	/**
	 * The server id handed to listeners is the control message's typeId.
	 */
	protected static final ListenerInformer APP_SERV_UP = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.applicationServerUp(issue.typeId);
		}
	};
	
	protected static final ListenerInformer APP_SERV_DOWN = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.applicationServerDowned(issue.typeId);
		}
	};
	
	protected static final ListenerInformer APP_SERV_CHG = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
			listener.applicationServerChanged(issue.typeId);
		}
	};
	
	protected static final ListenerInformer ADMN_MSG_ARV = new ListenerInformer() {
		public void informListener(GNPAdmSessionListener listener,
									GNPIssue issue) {
		}
	};
	
	/**
	 * Hello handshake topic. The no-argument form is the reply sent when a peer's hello arrives
	 * and has an empty body. The timeout form is the request sent on open, and its body is one
	 * int, matching size SIZE_INT.
	 */
	protected class HelloMsg extends GNPTopic {
        protected HelloMsg() {
            super(MSG_REPLY_MASK | MSG_HELLO, 
            		MSG_CONTROL_MASK, 0);
            size = 0;
        }
		
        protected HelloMsg(int timeout) {
            super(MSG_HELLO, 
            		MSG_CONTROL_MASK, 
            		timeout,
            		1);
            size = SIZE_INT;
        }
        
		protected void doRequestApply(DataOutput out) throws IOException {
            super.doRequestApply(out);

            // Replies carry no body, so only the request writes the int parsed from KEY_MSG_HELLO.
            if ((type & MSG_REPLY_MASK) == MSG_REPLY_MASK) {
                informAllListeners(HELLO_REPLY_SENT, null);
            }
            else {
                out.writeInt(Integer.parseInt(KEY_MSG_HELLO));
                informAllListeners(HELLO_SENT, null);
            }
		}
		
		protected void doRequestCancel(DataOutput out) throws IOException {
			super.doShut();
            accepted(null);
		}
		
		protected void doCarryIssueImpl(Issue issue) {
			;
		}
		
		/**
		 * Listeners are told first. Then the adm session itself, qualified with GNPAdmSession.this
		 * rather than the topic, is accepted with the reply issue.
		 */
		protected void doApplyAccepted(Issue issue) {
			super.doApplyAccepted(issue);
			informAllListeners(HELLO_REPLY_RECEIVED, (GNPIssue)issue);
			GNPAdmSession.this.accepted(issue);
		}
		
		/**
		 * Shuts this topic before telling listeners, then stops the heartbeat and restarts the
		 * communicator, so an unanswered hello leads to a restart.
		 */
		protected void doApplyTimeout() {
            doShut(); 
			informAllListeners(HELLO_REPLY_TIMEOUT, null);
			restartCommunicator();
		}
		
		/**
		 * Used by both the timeout and cancel paths. It returns to READY and drops this topic from
		 * the adm session.
		 */
		protected void doShut() {
            super.doShut();
            setState(READY);
            GNPAdmSession.this.doExcludeTopic(this);
		}
	}
	
	/**
	 * Echo topic. The request form carries only the local send time (size 8). The reply form
	 * carries the first 8 bytes of the peer's echo body followed by this side's receive time, 16
	 * bytes in all.
	 */
	protected class EchoMsg extends GNPTopic {
		private final byte[] rtime;
		private final GNPDataTime stime;
		
		protected EchoMsg(byte[] rtime,
							GNPDataTime stime) {
			super(MSG_REPLY_MASK | MSG_ECHO,
					MSG_STD_BODY_MASK | MSG_CONTROL_MASK,
					0);
			size = 16;
			this.rtime = rtime;
			this.stime = stime;
		}
		
		protected EchoMsg(GNPDataTime stime,
							int timeout) {
			super(MSG_ECHO,
                    MSG_CONTROL_MASK,
                    timeout,
                    1);
			size = 8;
			rtime = null;
			this.stime = stime;
		}
		
		protected void doRequestApply(DataOutput out) throws IOException {
			super.doRequestApply(out);
			
			// rtime must hold at least 8 bytes, because DataOutput.write throws
			// IndexOutOfBoundsException for a shorter array.
			if (rtime != null) {
				out.write(rtime, 0, 8);
			}
			stime.writeTo(out);
			if (rtime != null) {
				informAllListeners(ECHO_REPLY_SENT, null);
			}
			else {
                // Set to true while an echo request is outstanding; doApplyAccepted clears it
                // again.
                waiting = true;
				informAllListeners(ECHO_SENT, null);
			}
		}
		
		protected void doCarryIssueImpl(Issue issue) {
			;
		}
		
		protected void doApplyAccepted(Issue issue) {
            super.doApplyAccepted(issue);
            waiting = false; 
			informAllListeners(ECHO_REPLY_RECEIVED, (GNPIssue)issue);
		}
		
		/**
		 * A missing echo reply is treated as accepted with no issue. Whether to restart is left to
		 * the next checkup, which compares the communicator timestamp with the timeout.
		 */
		protected void doApplyTimeout() {
            accepted(null);
		}
	}
	
	/**
	 * A Vector, so its own methods lock on it; adding or removing waits while informAllListeners
	 * holds the same lock.
	 */
	private final Vector listeners = new Vector();
	/**
	 * Built in a field initializer through the overridable createCheckupTimer, so an override runs
	 * before any subclass fields are initialized.
	 */
	private final Timer timer = createCheckupTimer();
    public volatile boolean waiting;
    
	public GNPAdmSession() {
		timer.setRepeats(true);
	}

	/**
	 * Adding the same listener twice keeps one registration, so it is informed once per event.
	 */
	public void addAdmSessionListener(GNPAdmSessionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}
	
	public void removeAdmSessionListener(GNPAdmSessionListener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * 30 * 1000 is passed as the default value for the property.
	 */
	protected int getHelloReplyTimeout() {
		return comm.getIntProperty(REPLY_HELLO_TIMEOUT, 30 * 1000);
	}
	
	/**
	 * Falls back to the hello timeout. With only reply-hello-timeout=10000 set, the echo timeout
	 * is also 10000.
	 */
	protected int getEchoReplyTimeout() {
		return comm.getIntProperty(REPLY_ECHO_TIMEOUT, getHelloReplyTimeout());
	}
	
	protected int getHeartbeatCycle() {
		return comm.getIntProperty(HEARTBEAT_CYCLE, 30 * 1000);
	}

	/**
	 * Opening the adm session means subscribing a hello request under KEY_MSG_HELLO with the hello
	 * reply timeout.
	 */
	protected void doOpen() {
		doSubscribeTopic(GNPTopic.KEY_MSG_HELLO, new HelloMsg(getHelloReplyTimeout()), true);
	}
	
	/**
	 * The adm session has no close or open request of its own; calling any of these three methods
	 * throws.
	 */
	protected void doClose() {
        throw createRuntimeException("Illegal method invokation", 
        		"doClose()");
	}
	
    protected void doCertify() {
         ;
    }
    
	protected void doRequestOpen(DataOutput out) throws IOException {
        throw createRuntimeException("Illegal method invokation", 
        		"doRequestOpen(DataOutput)");
	}
	
	protected void doRequestClose(DataOutput out) throws IOException {
        throw createRuntimeException("Illegal method invokation", 
        		"doRequestClose(DataOutput)");
	}
	
	/**
	 * Runs one checkup at once instead of waiting a full cycle, then starts the repeating timer on
	 * the communicator's timer queue. Only after that are the remaining sessions opened through
	 * the base communicator.
	 */
	protected void doOpenAccepted(Issue issue) {
		checkup();
		timer.start(comm.timerq, getHeartbeatCycle());
        ((GNPCommunicator)comm).Communicator_doOpenAllSessions();
	}
	
	protected void doArrangeIssue(Issue issue) {
		GNPIssue gnpIssue = (GNPIssue)issue;
		
		switch (gnpIssue.type) {
			case MSG_CONTROL : 
				processCtrlMsg(gnpIssue);
				break;
			case MSG_REPLY_MASK | MSG_HELLO : 
				Session_doArrangeIssue(gnpIssue);
				break;
			// A peer's hello is answered with an empty hello reply subscribed under a null key.
			case MSG_HELLO :
				informAllListeners(HELLO_RECEIVED, gnpIssue);
				doSubscribeTopic(null, new HelloMsg(), true);
				break;
			case MSG_REPLY_MASK | MSG_ECHO :
				Session_doArrangeIssue(gnpIssue);
				break;
			// rtime is this side's receive moment. The reply echoes the peer's body, adds rtime,
			// and is keyed by its time string.
			case MSG_ECHO : 
				GNPDataTime rtime = new GNPDataTime();
				informAllListeners(ECHO_RECEIVED, gnpIssue);
				doSubscribeTopic(rtime.toTimeString(),
								 new EchoMsg(gnpIssue.body_buf, rtime),
								 true);
				break;
			default : 
				perror(getErr(), "Can't arrange GNP-message", gnpIssue);
				break;
		}
	}
	
	/**
	 * Dispatches by attrId. Unknown ids are logged through perror, not thrown.
	 */
	protected void processCtrlMsg(GNPIssue ctrlMsg) {
		switch (ctrlMsg.attrId) {
			case CTRL_NOTIFY_SERV_UP     : 
				informAllListeners(APP_SERV_UP, ctrlMsg);
				break;
			case CTRL_NOTIFY_SERV_DOWN   : 
				informAllListeners(APP_SERV_DOWN, ctrlMsg);
				break;
			case CTRL_NOTIFY_SERV_CHANGE :
				informAllListeners(APP_SERV_CHG, ctrlMsg);
				break;
			case 6 : 
			case 7 : 
			case 9 : 
			case 30 : 
			case 31 : 
				informAllListeners(ADMN_MSG_ARV, ctrlMsg);
				break;
			default                      : 
				perror(getErr(), "Can't process control-message", ctrlMsg);
				break;
		}
	}
	
	/**
	 * Stops the heartbeat first, so no checkup fires on a hung session.
	 */
	protected void doHang() {
        timer.stop();
		super.doHang();
	}
	
	/**
	 * Each tick of the repeating timer runs checkup.
	 */
	protected Timer createCheckupTimer() {
		return new Timer(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkup();
				}
			}
		);
	}
	
	/**
	 * With timestamp 1000 and a 30000 ms timeout, a check after 31000 restarts the communicator;
	 * an earlier check sends an echo request keyed by the current time string. Exceptions are
	 * logged here and do not reach the timer's caller.
	 */
	protected void checkup() {
		int timeout = getEchoReplyTimeout();
        
        try {
            if (System.currentTimeMillis()
                    > (comm.getTimestamp() + timeout)) {
                restartCommunicator();
            } else {
            	GNPDataTime time = new GNPDataTime();
                subscribeTopic(time.toTimeString(),
                        new EchoMsg(time, timeout));
            }
        } catch (Exception ex) {
        	PrintWriter err = getErr();
        	perror(getErr(), "Exception occurred during health checking.");
        	ex.printStackTrace(err);
        }
	}
    
    /**
     * Stops the heartbeat before restarting, so the old timer does not keep checking during the
     * restart.
     */
    protected void restartCommunicator() {
        timer.stop();
        comm.restart();
    }
	
	/**
	 * Holds the listener lock for the whole loop. A listener's exception is logged with its stack
	 * trace, and the remaining listeners are still informed.
	 */
	protected void informAllListeners(ListenerInformer informer,
										GNPIssue issue) {
		synchronized (listeners) {
			GNPAdmSessionListener listener;
			PrintWriter err = getErr();

			for (int i = 0, size = listeners.size(); i < size; ++i) {
				listener = (GNPAdmSessionListener)listeners.elementAt(i);
				try {
					informer.informListener(listener, issue);
				}
				catch (Exception ex) {
					perror(err, "Exception occurred during informing listener", listener);
					ex.printStackTrace(err);
				}
			}
		}
	}
}
