/*
 * Reads a controller description written as nested parenthesized lists, checks it against a fixed
 * grammar and turns it into model objects. SyntaxTree turns UTF-8 bytes into lists, quoted
 * literals, numbers and words, passing its position through the static src and index fields, so
 * one parse must finish before another starts. The Syntax objects built in the static initializers
 * form the grammar, and KeywordSyntax.validate walks the tree against it, throwing
 * IllegalArgumentException at the first mismatch. Only after validation do the constructors of
 * ControllerModel, Entry and the nested value classes read the tree. They rely on the cell counts
 * that validation enforced, then check which values are required.
 */
package dortavan.beans.ctrl;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * One controller description, shaped as (equipment (type "..") (name "..") (sendLabel "..")
 * (closeLabel "..") (entries (entry ...) ...)); a constructed instance has every public field
 * non-null.
 */
public class ControllerModel {

	/**
	 * Byte sets for the tokenizer, tested with isOneOf by exact byte value; all hold ASCII bytes,
	 * so a non-ASCII byte, which is negative as a Java byte, never matches any set.
	 */
	protected static byte[] SpaceChars	= { ' ', '\t', '\r', '\n'  };
	protected static byte[] QuoteChars	= { '"', '\''			   };
	protected static byte[] DigitChars	= {'0', '1', '2', '3', '4',
										   '5', '6', '7', '8', '9' };
	protected static byte[] SignChars	= { '-' };
	protected static byte[] PeriodChars	= { '.' };
	/**
	 * Filled in the static block with the digits, then '-', then '.', 12 bytes in all; any token
	 * whose first byte is one of these is read as a number.
	 */
	protected static byte[] NumberChars =
		new byte[DigitChars.length + SignChars.length + PeriodChars.length];
	protected static byte[] OpenParenChars		= { '(' };
	protected static byte[] CloseParenChars		= { ')' };
	/**
	 * Filled in the static block with every byte from 'A' through 'z', the ten digits and '_'; the
	 * 'A'..'z' span also takes in the punctuation bytes between 'Z' and 'a', such as '[' and '^'.
	 */
	protected static byte[] WordChars;
	/**
	 * The wrapper classes getPrimitiveClass can return; a type name outside these six resolves to
	 * null.
	 */
	protected static Class[] PrimitiveClasses= {
		Boolean.class, Short.class, Integer.class, Long.class,
		Float.class, Double.class
	};
	protected static String[] BooleanStrings	= { "true", "false" };
	/**
	 * Root grammar; it is built last in the static block because its element array needs the other
	 * five keyword syntaxes to exist.
	 */
	protected static Syntax			SyntaxEquipment;
	protected static KeywordSyntax	SyntaxType;
	protected static KeywordSyntax	SyntaxName;
	protected static KeywordSyntax	SyntaxSendLabel;
	protected static KeywordSyntax	SyntaxCloseLabel;
	protected static KeywordSyntax	SyntaxEntries;
	
	static {
		// i ends at 12, exactly NumberChars.length, after the digit, sign and period copies.
		int	i = 0;
		for( byte b = 0; b < DigitChars.length; b++ )
			NumberChars[i++] = DigitChars[b];
		for( byte b = 0; b < SignChars.length; b++ )
			NumberChars[i++] = SignChars[b];
		for( byte b = 0; b < PeriodChars.length; b++ )
			NumberChars[i++] = PeriodChars[b];

		// 'z' - 'A' + 1 is 122 - 65 + 1 = 58, plus 10 digits plus 1 for '_', giving 69 bytes.
		WordChars	= new byte[('z' - 'A' + 1)	+ DigitChars.length + 1];
		i = 0;
		// 'z' is 122, so b stops at 123, which still fits in a byte, and the loop ends.
		for( byte b = 'A'; b <= 'z'; b++ )
			WordChars[i++] = b;
		for( byte b = 0; b < DigitChars.length; b++ )
			WordChars[i++] = DigitChars[b];
		WordChars[i]	= '_';

		// Arity 2 counts the keyword cell plus one literal, as in (name "pump").
		SyntaxType			= new KeywordSyntax( "type", Syntax.LITERAL, 2 );
		SyntaxName			= new KeywordSyntax( "name", Syntax.LITERAL, 2 );
		SyntaxSendLabel		= new KeywordSyntax( "sendLabel", Syntax.LITERAL, 2 );
		SyntaxCloseLabel	= new KeywordSyntax( "closeLabel", Syntax.LITERAL, 2 );
		// Arity -1 lets entries hold any number of (entry ...) lists; (entries) alone gives an
		// empty array rather than an error. Reading Entry.ItsSyntax here runs Entry's static
		// initializer first.
		SyntaxEntries		= new KeywordSyntax( "entries", Entry.ItsSyntax, -1 );
		// Five elements give this keyword an arity of 6, and it is not dispensable, so validation
		// demands exactly five sub-lists after "equipment", in any order.
		SyntaxEquipment		= new KeywordSyntax( "equipment", new Syntax[] {
				SyntaxType,			SyntaxName,
				SyntaxSendLabel,	SyntaxCloseLabel,
				SyntaxEntries
		} );
	}
	
	/**
	 * Reads standard input while the reader reports it ready, parses the text, and prints the
	 * stack trace of any syntax or semantic error.
	 */
	public static void main( String[] args )
	{
		try {
			String				s;
			BufferedReader	f;

			s	= "";
			f	= new BufferedReader( new InputStreamReader( System.in ) );
			while( f.ready() )
				s	+= f.readLine();
			new ControllerModel( s );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares "java.lang." + name with each wrapper's full name, case-sensitively: "Integer"
	 * gives Integer.class, while "integer" or "int" gives null.
	 */
	protected static Class getPrimitiveClass( String name )
	{
		int	i;
		Class	prim;
		
		for( i = 0; i < PrimitiveClasses.length; i++ ) {
			prim	= PrimitiveClasses[i];
			if( prim.getName().equals( "java.lang." + name ) )
				return prim;
		}
		return null;
	}
	
	/**
	 * Returns a Boolean for "true" or "false" in any letter case, and null for any other string;
	 * null input also gives null, since equalsIgnoreCase(null) is false.
	 */
	protected static Boolean parseBoolean( String s )
	{
		for( int i = 0; i < BooleanStrings.length; i++ ) {
			if( BooleanStrings[i].equalsIgnoreCase( s ) )
				return new Boolean( s );
		}
		return null;
	}
	
	/**
	 * Tests whether word occurs as a whole token at the first non-space byte at or after from.
	 * With src "  type)" and from 0, bytes 2..5 match and byte 6 is ')', so the result is true; "
	 * types" gives false because 's' is a word character. Returns false when only spaces remain or
	 * too few bytes are left.
	 */
	protected static boolean isWord( String word, byte[] src, int from )
	{
		int		i;
		byte[]	word_bytes;
		
		try { word_bytes = word.getBytes( "UTF8" ); }
		catch( UnsupportedEncodingException e ) {
			System.err.println( e );
			throw new IllegalArgumentException();
		}
		
		if( (i = indexOutOf( SpaceChars, src, from )) < 0 )
			return false;
		else if( src.length - i < word_bytes.length )
			return false;
		else {
			for( int j = 0; j < word_bytes.length; j++ ) {
				if( src[i++] != word_bytes[j] )
					return false;
			}
		}

		// i now points just past the match; reaching the end of src also counts as a word
		// boundary.
		return i >= src.length ? true : !isOneOf( WordChars, src[i] );
	}
	
	/**
	 * Returns the first index at or after from whose byte is not in set, or -1 if from is past the
	 * end or every remaining byte is in set; skipping SpaceChars over " \tx" from 0 returns 2.
	 */
	protected static int indexOutOf( byte[] set, byte[] src, int from )
	{
		if( from >= src.length )
			return -1;
		while( isOneOf( set, src[from] ) ) {
			if( ++from >= src.length )
				return -1;
		}
		return from;
	}
	
	protected static boolean isOneOf( byte[] set, byte c )
	{
		for( int i = 0 ; i < set.length; i++ ) {
			if( c == set[i] )
				return true;
		}
		return false;
	}

	/**
	 * Always throws. Callers write the check and this call without an else, because execution
	 * never goes past a failed check.
	 */
	protected static void semanticError( String s )
	{
		throw new IllegalArgumentException(
			"semantic error:\n\t" + s + "\n"
		);
	}
	
	public String		type, name, sendLabel, closeLabel;
	public Entry[]		entries;
	
	/**
	 * Parses and validates the controller spec given as a parenthesized
	 * list expression.
	 * @param s the spec text
	 */
	public ControllerModel( String s )
	{
		SyntaxTree root;
		
		// The tokenizer works on bytes and recognizes only ASCII bytes as syntax, so the text is
		// encoded as UTF-8 first.
		try { root = new SyntaxTree( s.getBytes( "UTF8" ), 0 ); }
		catch( UnsupportedEncodingException e ) {
			System.err.println( e );
			throw new IllegalArgumentException();
		}
		// Validation must come first: the loop below indexes cells 1 to 5 and reads get(1) of each
		// without bounds checks, trusting the counts validate enforced.
		SyntaxEquipment.validate( root );

		String	ty, nm, sl, cl;
		Entry[]	entry;

		ty	= nm	= sl	= cl	= null;
		entry	= null;
		// SyntaxEquipment.ary is 6, so this visits the five sub-lists. If a keyword is repeated,
		// the later value wins and some other keyword is then missing, which the null checks below
		// report.
		for( int i = 1; i < SyntaxEquipment.ary; i++ ) {
			SyntaxTree	st;
			Syntax		syn;
			
			st	= root.get( i );
			// Mapping each head word back to its shared KeywordSyntax instance lets the branches
			// compare by identity.
			syn	= SyntaxEquipment.get( st.get( 0 ) );
			if( syn == SyntaxType )
				ty	= st.get( 1 ).toString();
			else if( syn == SyntaxName )
				nm	= st.get( 1 ).toString();
			else if( syn == SyntaxSendLabel )
				sl	= st.get( 1 ).toString();
			else if( syn == SyntaxCloseLabel )
				cl	= st.get( 1 ).toString();
			else if( syn == SyntaxEntries ) {
				// Cell 0 is the word "entries", so n entry lists give an array of n, each Entry
				// built from its own (entry ...) list.
				entry = new Entry[st.size() - 1];
				for( int j = 1, k = 0; k < entry.length; j++, k++ )
					entry[k] = new Entry( st.get( j ) );
			}
		}
		// Validation checks only shape; these checks require that each value was actually seen.
		if( ty == null )
			semanticError( "the value of \"" + SyntaxType.keyword
					+ "\" is not specified." );
		if( nm == null )
			semanticError( "the value of \"" + SyntaxName.keyword
					+ "\" is not specified." );
		if( sl == null )
			semanticError( "the value of \"" + SyntaxSendLabel.keyword
					+ "\" is not specified." );
		if( cl == null )
			semanticError( "the value of \"" + SyntaxCloseLabel.keyword
					+ "\" is not specified." );
		if( entry == null )
			semanticError( "the value of \"" + SyntaxEntries.keyword
					+ "\" is not specified." );
		type		= ty;
		name		= nm;
		sendLabel	= sl;
		closeLabel	= cl;
		entries		= entry;

		if( Debug.control )
			DMsg.info( true,"YEAH" );
	}
	//----------------------------------------------------------------------------
	public static class Entry {
		/**
		 * Grammar of one (entry ...) list. It is assigned in the static block after the keyword
		 * fields below, because Range's initializer, run from that block, reads
		 * Entry.SyntaxFormat.
		 */
		protected static final Syntax ItsSyntax;
		/**
		 * Type code 1 is Syntax.LITERAL, so an entry name is one quoted literal.
		 */
		protected static final KeywordSyntax	SyntaxName = new KeywordSyntax(
				"name", 1, 2
		);
		/**
		 * A bare word such as Integer, resolved later through getPrimitiveClass.
		 */
		protected static final KeywordSyntax	SyntaxType = new KeywordSyntax(
				"type", Syntax.WORD, 2
		);
		/**
		 * One number; the constructor keeps only its intValue.
		 */
		protected static final KeywordSyntax	SyntaxPrecision = new KeywordSyntax(
				"precision", Syntax.NUMBER, 2
		);
		/**
		 * The trailing true makes format dispensable: a bare (format) passes validation and leaves
		 * the format unset.
		 */
		protected static final KeywordSyntax	SyntaxFormat	= new KeywordSyntax(
				"format", Syntax.LITERAL, 2, true
		);
		/**
		 * Any number of literals, and dispensable, so (choices) alone is also accepted by the
		 * grammar.
		 */
		protected static final KeywordSyntax	SyntaxChoices	= new KeywordSyntax(
				"choices", Syntax.LITERAL, -1, true
		);
		/**
		 * Holds one expression list, headed by either lambda or link.
		 */
		protected static final KeywordSyntax	SyntaxInterlock	= new KeywordSyntax(
				"interlock", Expr.ItsSyntax, 2, true
		);

		static {
			// Arity -1 means no cell count is checked and the grammar requires none of the twelve
			// sub-lists; the constructor's checks enforce the required ones.
			ItsSyntax	=
				new KeywordSyntax( "entry", new Syntax[] {
						Authorization.ItsSyntax,	Inhibition.ItsSyntax,
						SyntaxName,						SyntaxType,
						Range.ItsSyntax,			Step.ItsSyntax,
						SyntaxPrecision,			SyntaxFormat,
						SyntaxChoices,				Input.ItsSyntax,
						Output.ItsSyntax,			SyntaxInterlock
				}, -1 );
		}
		
		/**
		 * Optional parts stay null when their keyword is absent or given without a value;
		 * precision is 0 when absent.
		 */
		public final Authorization	authorization;
		public final Inhibition		inhibition;
		public final String				name;
		public final Class				type;
		public final Range				range;
		public final Step				step;
		public final int					precision;
		public final String				format;
		public final String[]				choices;
		public final Input				input;
		public final Output				output;
		public final Expr			interlock;
		
		/**
		 * Builds each part named by a sub-list's head keyword from an already validated (entry
		 * ...) list, then enforces rules the grammar cannot express. A repeated keyword overwrites
		 * the earlier value.
		 */
		protected Entry( SyntaxTree avec )
		{
			int		len;
			String		nm;						Class		ty;
			int			i, j, k, pi;
			Range		rg;						Step		sp;
			Authorization	ar;					Inhibition	hs;
			Input			sg;					Output  	sr;
			String[]		cs;					String		fm;
			Expr			ilk;
			
			len = avec.size();
			ar = null;	hs = null;
			nm = null;	ty = null; pi = 0;
			rg = null;	sp = null;
			fm = null;	cs = null;
			sg = null;	sr = null;
			ilk = null;
			for( i = 1; i < len; i++) {
				SyntaxTree	st;
				Syntax		syn;
				
				st		= avec.get( i );
				syn		= ItsSyntax.get( st.get( 0 ) );
				if( syn == Authorization.ItsSyntax )
					ar	= new Authorization( st );
				else if( syn == Inhibition.ItsSyntax )
					hs	= new Inhibition( st );
				else if( syn == SyntaxName )
					nm	= st.get( 1 ).toString();
				else if( syn == SyntaxType )
					ty	= getPrimitiveClass( st.get( 1 ).toString() );
				else if( syn == Range.ItsSyntax ) {
					// A bare (range) passes validation because range has arity -1, but Range would
					// then fail for lack of limits; skipping it leaves range null.
					if( st.size() > 1 )
						rg	= new Range( st );
				}
				else if( syn == Step.ItsSyntax )
					sp	= new Step( st );
				else if ( syn == SyntaxPrecision )
					pi	= st.get( 1 ).intValue();
				else if( syn == SyntaxFormat ) {
					// A bare (format) is accepted; it only produces a message through DMsg.info
					// when Debug.control is set.
					if( st.size() < 2 ) {
						if( Debug.control )
							DMsg.info( true,
									"WARNING: At present, it is recommended that "
									+ "you should omit whole \""
									+ SyntaxFormat.keyword +
									"\" closure when you want to omit its value" );
					}
					else
						fm	= st.get( 1 ).toString();
				}
				else if( syn == SyntaxChoices ) {
					// k counts the literals after the keyword: (choices "off" "on") gives k = 2
					// and cs = {"off", "on"}.
					k	= st.size() - 1;
					if( k <= 0 ) {
						if( Debug.control )
							DMsg.info(
									true, "WARNING: At present, it is recommended that "
									+ "you should omit whole \""
									+ SyntaxChoices.keyword +
									"\" closure when you want to omit its value" );
					}
					else {
						for( j = 1, cs = new String[k]; j - 1 < cs.length; j++ )
							cs[j-1]	= st.get( j ).toString();
					}
				}
				else if( syn == Input.ItsSyntax )	{
					// When input has cells, validation has already fixed it at exactly label and
					// value, so the fixed-count loop in Input stays within the list.
					if( st.size() < 2 ) {
						if( Debug.control )
							DMsg.info(
									true, "WARNING: At present, it is recommended that "
									+ "you should omit whole \"" +
									Input.ItsSyntax.keyword +
									"\" closure when you want to omit its value" );
					}
					else
						sg	= new Input( st );
				}
				else if( syn == Output.ItsSyntax )	{
					// Likewise, a non-bare output has been fixed at exactly label, expression and
					// destination.
					if( st.size() < 2 ) {
						if( Debug.control )
							DMsg.info(
									true, "WARNING: At present, it is recommended that"
									+ " you should omit whole \"" +
									Output.ItsSyntax.keyword +
									"\" closure when you want to omit its value" );
					}
					else
						sr	= new Output( st );
				}
				else if( syn == SyntaxInterlock ) {
					// st.get(1) is the lambda or link list itself, which Expr takes directly.
					if( st.size() < 2 ) {
						if( Debug.control )
							DMsg.info(
									true, "WARNING: At present, it is recommended that "
									+ "you should omit whole \"" +
									SyntaxInterlock.keyword +
									"\" closure when you want to omit its value" );
					}
					else
						ilk = new Expr( st.get( 1 ) );
				}
			}
			// Cross-field rules: name and type are required, format or choices must be given,
			// choices require Integer type, and input or output must be given.
			if( nm == null )
				semanticError( "the value of \"" + SyntaxName.keyword + "\" is not specified." );
			if( ty == null )
				semanticError( "the value of \"" + SyntaxType.keyword + "\" is not specified." );
			if( fm == null && cs == null )
				semanticError( "neither the value of \"" + SyntaxFormat.keyword
						+ "\" nor the value of \"" + SyntaxChoices.keyword
						+ "\" is specified." );
			// For example (type Double) together with (choices "a" "b") is rejected.
			if( cs != null && ty != Integer.class )
				semanticError( "the value of \"" + SyntaxType.keyword + " must be \""
						+ Integer.class.getName()
						+ "\" when the values of \"" + SyntaxChoices.keyword
						+ "\" are listed." );

			if( sg == null && sr == null )
				semanticError( "neither the value of \"" +
						Input.ItsSyntax.keyword
						+ "\" nor the value of \""
						+ Output.ItsSyntax.keyword + "\" is specified." );
			authorization	= ar;	inhibition	= hs;
			name			= nm;	type		= ty;
			range			= rg;	step		= sp;
			precision  		= pi;	format		= fm;
			choices			= cs;	input		= sg;
			output			= sr;	interlock	= ilk;
		}
		
		//-------------------------------------------------------------------
		public static class Output {
			/**
			 * Shape (output (label "..") (expression ..) (destination (link ..))); three elements
			 * give arity 4, and the true flag accepts a bare (output).
			 */
			protected static final KeywordSyntax	ItsSyntax;
			protected static final KeywordSyntax
					SyntaxLabel = new KeywordSyntax(
					"label", Syntax.LITERAL, 2
			);
			protected static final KeywordSyntax
					SyntaxExpr = new KeywordSyntax(
					"expression", Expr.ItsSyntax, 2
			);
			protected static final KeywordSyntax
					SyntaxDest = new KeywordSyntax(
					"destination", Link.ItsSyntax, 2
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"output", new Syntax[] {
							SyntaxLabel,    SyntaxExpr,
							SyntaxDest
					}, true
				);
			}
			
			public final String			label;
			public final Expr			expr;
			public final Link 			dest;

			/**
			 * The loop runs to ItsSyntax.ary rather than st.size(); this stays in bounds because
			 * the Entry constructor calls it only for a non-bare output, whose size validation
			 * fixed at 4.
			 */
			protected Output( SyntaxTree st )
			{
				String		lb;	lb	= null;
				Expr		sh;	sh	= null;
				Link		ds;	ds	= null;

				for( int i = 1; i < ItsSyntax.ary; i++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( i );
					syn	= ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxLabel )
						lb	= sub.get( 1 ).toString();
					else if( syn == SyntaxExpr )
						sh	= new Expr( sub.get( 1 ) );
					else if( syn == SyntaxDest )
						ds	= new Link( sub.get( 1 ) );
				}
				// Exactly three sub-lists are present, so a missing value means another keyword
				// was repeated.
				if( lb == null )
					semanticError( "the value of \"" + SyntaxLabel.keyword
							+ "\" is not specified." );
				if( sh == null )
					semanticError( "the value of \"" + SyntaxExpr.keyword
							+ "\" is not specified." );
				if( ds == null )
					semanticError( "the value of \"" + SyntaxDest.keyword
							+ "\" is not specified." );
				label	= lb;
				expr	= sh;
				dest	= ds;
			}
		}
		//----------------------------------------------------------------------
		public static class Input {
			/**
			 * Shape (input (label "..") (value expr)); two elements give arity 3, and a bare
			 * (input) is accepted.
			 */
			protected static final KeywordSyntax ItsSyntax;
			protected static final KeywordSyntax SyntaxLabel = new KeywordSyntax(
					"label", Syntax.LITERAL, 2
			);
			protected static final KeywordSyntax SyntaxValue = new KeywordSyntax(
					"value", Expr.ItsSyntax, 2
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"input", new Syntax[] {
						SyntaxLabel, SyntaxValue
					}, true
				);
			}

			public final String		label;
			public final Expr		value;

			/**
			 * Relies, as Output does, on validation having fixed the list at ItsSyntax.ary cells
			 * before the Entry constructor calls this.
			 */
			protected Input( SyntaxTree st )
			{
				String		lb;
				Expr		val;

				lb = null; val = null;
				for( int i = 1; i < ItsSyntax.ary; i++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( i );
					syn	= ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxLabel )
						lb	= sub.get( 1 ).toString();
					else if( syn == SyntaxValue ) {
						val	= new Expr(sub.get(1));
					}
				}
				if( lb == null )
						semanticError( "the value of \"" + SyntaxLabel.keyword +
											"\" is not specified." );
				if( val == null )
						semanticError( "the value of \"" + SyntaxValue.keyword +
											"\" is not specified." );
				label	= lb;
				value	= val;
			}
		}
		//-------------------------------------------------------------------
		public static class Step {
			/**
			 * Arity -1: label and value may appear in any number, and only value is required by
			 * the constructor.
			 */
			protected static final KeywordSyntax ItsSyntax;
			protected static final KeywordSyntax 
					SyntaxLabel = new KeywordSyntax(
					"label", Syntax.LITERAL, 2
			);
			protected static final KeywordSyntax 
					SyntaxValue = new KeywordSyntax(
					"value", Syntax.NUMBER, 2
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"step", new Syntax 
					   []{ SyntaxLabel, SyntaxValue }, -1
				);
			}

			public final String	label;
			public final double value;

			/**
			 * Keeps the magnitude of the last value given, so (step (value -0.5)) yields 0.5;
			 * label may be omitted and then stays null.
			 */
			protected Step( SyntaxTree st )
			{
				int	i, len;
				String	lb;
				double si;
				boolean	specified;
				
				len = st.size(); lb = null;
				specified	= false; si = 0;
				for( i = 1; i < len; i++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( i );
					syn	= ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxLabel )
						lb	= sub.get( 1 ).toString();
					else if( syn == SyntaxValue ) {
						double v;
						v	= sub.get( 1 ).doubleValue();
						si	= Math.abs( v );
						specified	= true;
					}
				}
				if( !specified )
					semanticError( "the value of \"" +
							SyntaxValue.keyword + "\" is not specified." );  
				label	= lb;
				value	= si;
			}
		}
		//-------------------------------------------------------------------
		public static class Range {
			/**
			 * Reuses Entry.SyntaxFormat, so a range format follows the same dispensable rule as an
			 * entry format.
			 */
			protected static final KeywordSyntax ItsSyntax;
			protected static final KeywordSyntax SyntaxLabel = new KeywordSyntax(
					"label", Syntax.LITERAL, 2
			);
			/**
			 * Exactly two link lists, hence arity 3.
			 */
			protected static final KeywordSyntax SyntaxLimits = new KeywordSyntax(
					"limits", Link.ItsSyntax, 3
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"range", new Syntax[] {
						SyntaxLabel, Entry.SyntaxFormat, SyntaxLimits
					}, -1
				);
			}

			public final String	label, format;
			public final Link[]	limits;

			/**
			 * label and format are optional; limits is required and holds the two links in the
			 * order written.
			 */
			protected Range( SyntaxTree st )
			{
				int		i, len;
				String	lb, fm;
				Link[]	ls;
				len = st.size();
				lb	= null;  fm	= null; ls	= null;
				for( i = 1; i < len; i++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( i );
					syn	= ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxLabel )
						lb	= sub.get( 1 ).toString();
					// sub.size() > 1 is needed because a bare (format) passes validation with no
					// value cell.
					if(syn  == Entry.SyntaxFormat && sub.size() > 1 )
						fm	= sub.get( 1 ).toString();
					else if( syn == SyntaxLimits )
						ls	= new Link[]{
									new Link( sub.get( 1 ) ),
									new Link( sub.get( 2 ) )
									};
				}
				if( ls == null )
					semanticError( "the value of \"" +
							SyntaxLimits.keyword + "\" is not specified." );
				label	= lb;
				format	= fm;
				limits	= ls;
			}
		}
		//-------------------------------------------------------------------
		public static class Inhibition {
			/**
			 * Shape (inhibition (labels "a" "b") (input (link ..)) (output (link ..))); arity 4
			 * and not dispensable, so all three sub-lists must fill its cells.
			 */
			protected static final KeywordSyntax ItsSyntax;
			/**
			 * Exactly two literals, hence arity 3.
			 */
			protected static final KeywordSyntax
					SyntaxLabels = new KeywordSyntax(
					"labels", Syntax.LITERAL, 3
			);
			protected static final KeywordSyntax
					SyntaxInput = new KeywordSyntax(
					"input", Link.ItsSyntax, 2
			);
			protected static final KeywordSyntax
					SyntaxOutput = new KeywordSyntax(
					"output", Link.ItsSyntax, 2
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"inhibition", new Syntax[] {
							SyntaxLabels,     SyntaxInput,	SyntaxOutput
					}
				);
			}

			public final String[]	labels;
			public final Link		input, output;

			/**
			 * Loops to ItsSyntax.ary, relying on validation having fixed the list at 4 cells.
			 */
			protected Inhibition( SyntaxTree st )
			{
				String[] 	i;
				Link	ins, outs;

				i = null; ins = null; outs = null;
				for( int j = 1; j < ItsSyntax.ary; j++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( j );
					syn	= ItsSyntax.get( sub.get( 0 ) );

					if( syn == SyntaxLabels )
						i	= new String[]{
								sub.get( 1 ).toString(),
								sub.get( 2 ).toString()
						};
					else if( syn == SyntaxInput )
						ins	= new Link( sub.get( 1 ) );
					else if( syn == SyntaxOutput )
						outs	= new Link( sub.get( 1 ) );
				}
				if( i == null )
					semanticError( "the value of \"" +
							SyntaxLabels.keyword + "\" is not specified." );
				if( ins == null )
					semanticError( "the value of \"" +
							SyntaxInput.keyword + "\" is not specified." );
				if( outs == null )
					semanticError( "the value of \"" +
							SyntaxOutput.keyword + "\" is not specified." );
				labels	= i;
				input	= ins;
				output	= outs;
			}
		}
		//-------------------------------------------------------------------
		public static class Authorization {
		
			/**
			 * Arity -1, so input and output may be given in any number; the constructor requires
			 * only output.
			 */
			protected static final KeywordSyntax
					ItsSyntax;
			protected static final KeywordSyntax
					SyntaxInput = new KeywordSyntax(
					"input", Link.ItsSyntax, 2
			);
			protected static final KeywordSyntax
					SyntaxOutput = new KeywordSyntax(
					"output", Link.ItsSyntax, 2
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"authorization", new Syntax[] {
							SyntaxInput,    SyntaxOutput
					}, -1
				);
			}

			public final Link		input, output;

			/**
			 * Reads every sub-list up to st.size(), the last link of each kind winning; input
			 * stays null when not given.
			 */
			protected Authorization( SyntaxTree st )
			{
				int		i, len;
				Link	ins, outs;

				len = st.size();
				ins = null; outs = null;
				for( i = 1; i < len; i++ ) {
					SyntaxTree	sub;
					Syntax		syn;
					sub	= st.get( i );
					syn	= ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxInput )
						ins	= new Link( sub.get( 1 ) );
					else if( syn == SyntaxOutput )
						outs	= new Link( sub.get( 1 ) );
				}
				if( outs == null )
					semanticError( "the value of \"" +
							SyntaxOutput.keyword + "\" is not specified." );
				input	= ins;
				output	= outs;
			}
		}
	}
	//----------------------------------------------------------------------------
	public static class Expr {
		/**
		 * Shared singleton grammar that accepts a list headed by lambda or link.
		 */
		protected static final ExprSyntax ItsSyntax = ExprSyntax.instance;
		/**
		 * After construction from a validated tree, exactly one of lambda and link is set, chosen
		 * by the head word.
		 */
		public final Lambda	lambda;
		public final Link	link;

		/**
		 * st is the expression list itself; a head matching neither keyword would leave both
		 * fields null, which ExprSyntax.validate excludes beforehand.
		 */
		protected Expr( SyntaxTree st )
		{
			Lambda		lmd;
			Link		lnk;

			lmd	= null; lnk	= null;
			if( Lambda.ItsSyntax.isSyntaxOf( st.get( 0 ) ) )
				lmd	= new Lambda( st );
			else if( Link.ItsSyntax.isSyntaxOf( st.get( 0 ) ) )
				lnk	= new Link( st );
			lambda	= lmd;
			link	= lnk;
		}
		//-------------------------------------------------------------------
		protected Object evaluate( Object[] arg )
		{
			if( lambda != null )
				return lambda.evaluate( arg );
			return null;
		}
		protected Link[] getLinks()
		{
			// A one-element array for a link expression, null for a lambda.
			return link != null ? new Link[] { link } : null;
		}
	}
	//----------------------------------------------------------------------------
	public static class Lambda {
		protected static final LambdaSyntax 	ItsSyntax = LambdaSyntax.instance;
		public final boolean		isIdentity;					//identity flag
		public final MappingFunc	mapping;					//function reference
			/**
			 * st is (lambda (x) body). A body (x), a single word equal to the variable ignoring
			 * case, makes the identity; a body (mapping x ...) builds a MappingFunc; any other
			 * body is a semantic error.
			 */
			protected Lambda( SyntaxTree st )
			{
				boolean		ite;
				String		arg;							//name of the free variable
				MappingFunc	mmf;
				SyntaxTree	sa, fs;							//body expression and its head
				ite = false;
				arg = st.get( 1 ).get( 0 ).word;
				sa 	= st.get( 2 );
				fs 	= sa.get( 0 );
				mmf	= null;
				if( fs.type == Syntax.WORD ) {
					if( sa.size() == 1 && fs.word.equalsIgnoreCase( arg ) )
						ite	= true;
					else if( fs.word.equalsIgnoreCase( MappingFuncSyntax.keyword ) )
						mmf	= new MappingFunc( arg, sa );
				}
				if( !ite && mmf == null )
					semanticError(
						  "neither identity function nor "
						  + MappingFuncSyntax.keyword
					      + " function is specified."
					);
				isIdentity	= ite; 
				mapping		= mmf;
			}
			//---------------------------------------------------------------------------
			protected Object evaluate( Object[] arg )
			{
				// Exactly one argument is required. With the table {10, 20}, evaluate({1}) returns
				// 20, and the identity returns the argument unchanged.
				if( arg == null || arg.length != 1 )
					throw new IllegalArgumentException(
							"the number of arguments mismatch." );
				if( isIdentity )
					return arg[0];
				if( mapping != null )
					return mapping.evaluate( arg[0] );
				else
					return null;
			}
	}
	//----------------------------------------------------------------------------
	public static class MappingFunc {
		protected static final MappingFuncSyntax    ItsSyntax = MappingFuncSyntax.instance;
		/**
		 * table[i] holds the value mapped from key i.
		 */
		public final Integer[]  table;
		/**
		 * idkey is the lambda's variable and st is (mapping x (0 a) (1 b) ...); (mapping x (0 10)
		 * (1 20)) gives table {10, 20}. The variable must match idkey ignoring case.
		 */
		protected MappingFunc( String idkey, SyntaxTree st )
		{
			int			i, j, len;
			Integer[]	mtbl;
			SyntaxTree	fkey, st_table;
			len = st.size();
			mtbl = null;
			fkey = st.get( 1 );
			if( !fkey.word.equalsIgnoreCase( idkey ) )
				semanticError( "variable names " + idkey +
								" and " + fkey.word + " mismatch." );
			if( len > 2 )
			{
				j = 0; mtbl = new Integer[len - 2];
				for( i = 2; i < len; i++ ) {
					st_table = st.get( i ); 
					// Each tuple's key must equal its position starting at 0, so (mapping x (1 5))
					// fails at its first tuple; keys pass through intValue, so 0.9 counts as 0.
					if( st_table.get( 0 ).intValue() != j )
						semanticError(
								"currently, only array style mapping is supported for "
								+ MappingFuncSyntax.keyword + " function."
						);
					mtbl[j] = new Integer( st_table.get( 1 ).intValue() );
					j++;
				}
			}
			// len of 2 or less means no tuples were given.
			if( mtbl == null )
				semanticError( "no mapping table specified." );
			table	= mtbl;
		}

		/**
		 * Accepts a Number, truncated by intValue, or a decimal String, parsed by
		 * Integer.parseInt, which throws NumberFormatException for non-digits. A null argument
		 * yields null. With table {10, 20}, 1 gives 20, "0" gives 10, and 2 throws.
		 */
		protected Object evaluate( Object arg )
		{
			int	row;

			if( arg == null )
				return null;
			if( arg instanceof Number )
				row	= ((Number)arg).intValue();
			else if( arg instanceof String )
				row	= Integer.parseInt( (String)arg );
			else
				throw new IllegalArgumentException(
						"argument type mismatch."
				);
			if( row < 0 || row >= table.length )
				throw new IllegalArgumentException(
						"argument out of range."
				);
			return table[row];
		}
	}
	//-----------------------------------------
	public static class MappingFuncSyntax extends Syntax {
		protected static final String        keyword	= "mapping";
		/**
		 * Singleton; COMPLEX leaves typeStr null, and this class supplies its own isSyntaxOf and
		 * validate.
		 */
		protected static final MappingFuncSyntax    instance	= new MappingFuncSyntax();

		private MappingFuncSyntax()
		{
			super( COMPLEX, null, -1, false );
		}
	
		protected boolean isSyntaxOf( SyntaxTree st )
		{
			return st.type == Syntax.WORD && st.word.equalsIgnoreCase( keyword );
		}
	 
		/**
		 * Requires a list headed by "mapping", at least three cells and a word in cell 1. The
		 * variable name is compared with the lambda's only when MappingFunc is built.
		 */
		protected void validate( SyntaxTree st )
		{
			int		len, i;
			SyntaxTree	ftup; 
			String  	suffs; 
	 
			len = st.size();
			if( st.type != Syntax.LIST || len == 0 )
				semanticError( "must be a mapping function." );
			else if( !isSyntaxOf( st.get( 0 ) ) )
				semanticError(
						"must be named as \"" + keyword + ".\"" );
			else if( len < 3 )
				semanticError(
						"mapping function needs at least three cells." );
			else if( st.get( 1 ).type != Syntax.WORD )
				semanticError(
						"expected the name of free variable of "
								+ keyword + " function." );
			// Every cell from index 2 must be a two-number list; the suffix only shapes the
			// message, so index 2 reads "2nd", 3 "3rd" and 4 "4th".
			for( i = 2; i < len; i++ ) {
				ftup = st.get( i );
				if( ftup.type != Syntax.LIST || ftup.size() != 2 
		            || (ftup.get( 0 ).type != Syntax.NUMBER) 
		                   || (ftup.get( 1 ).type != Syntax.NUMBER) ) {
					switch( i ) {
						case 2 :
							suffs = "nd"; break;
						case 3 :
							suffs = "rd"; break;
						default :
							suffs = "th"; break;
					} 
					semanticError(
						"expected a tuple of decimal numbers as the " +
						i + suffs +  " value of " + keyword + " function." );
				}
			}
	   }
	}
	//-----------------------------------------
	public static class LambdaSyntax extends Syntax {
		protected static final String		keyword		= "lambda";
		protected static final LambdaSyntax	instance	= new LambdaSyntax(); 

		private LambdaSyntax()
		{
			// Arity 3: the keyword, the variable list and the body.
			super( COMPLEX, null, 3, false );
		}
	
		protected boolean isSyntaxOf( SyntaxTree st )
		{   
			return 
				st.type == Syntax.WORD 
					   && st.word.equalsIgnoreCase( keyword );
		}   
	  
		/**
		 * Checks the lambda shape in order; each failed check throws, so later steps can index
		 * cells the earlier checks vouched for.
		 */
		protected void validate( SyntaxTree st )
		{   
			int 		len;
			String 		fkey;
			SyntaxTree 	fargs, fidkey, fs, fuel; 
	  
			len = st.size();
			if( st.type != Syntax.LIST || len == 0 )
				semanticError( "must be a lamda expression." );
			else if( !isSyntaxOf( st.get( 0 ) ) )
				semanticError( "must be named as \"" + keyword + ".\"" );
			else if( len != ary ) 
				semanticError(
						"expected " + (len > ary ? "only " : "")
						+ " two list as the value of \""
						+ keyword + ".\"" );
			// The variable list must hold exactly one word, as in (x).
			fargs = st.get( 1 );
			len   = fargs.size();
			if( fargs.type != Syntax.LIST || len == 0 )
				semanticError(
						"expected a list of free variables of lambda"
								+ " expression as the first value of \""
								+ keyword + ".\"" );
			else if( len != 1 )
				semanticError(
						"currently, only one free variable is supported"
								+ " for lambda expression." );
			fidkey = fargs.get( 0 );
			if( fidkey.type != Syntax.WORD )
				semanticError(
						"expected the name of free variable of lambda"
								+ " expression." );
			fkey  = fidkey.word;
			fuel = st.get( 2 );
			if( fuel.type != Syntax.LIST )
				semanticError(
						"expected an expression as the second value of \""
								+ keyword + ".\"" );
			len = fuel.size();
			fs = fuel.get( 0 ); 
			// The else belongs to the inner if. A body (x) whose word equals the variable passes
			// with nothing more to check; (mapping x ...) is validated as a mapping; (y) is
			// reported as an unknown identifier.
			if( fs.type == Syntax.WORD ) {
				if( len != 1 || !fs.word.equalsIgnoreCase( fkey ) )
					if( MappingFunc.ItsSyntax.isSyntaxOf( fs ) )
						MappingFunc.ItsSyntax.validate( fuel );
					else
						semanticError(
								"found unknown identifier \""
										+ fs.word
										+ "\" at the second value of \""
										+ keyword + ".\"" );
			}
			else
				semanticError(
						"found unknown expression \"" + fs
								+ " at the second value of \""
								+ keyword + ".\"" );
	   }
	}
	//-----------------------------------------
	public static class KeywordSyntax extends Syntax {
		/**
		 * Matched against head words ignoring case.
		 */
		protected String keyword;
	
		/**
		 * The overloads all end in the private constructor: a type code gives a grammar with no
		 * elements, a single Syntax becomes a one-element list grammar, and dnb is the dispensable
		 * flag, false unless given.
		 */
		protected KeywordSyntax( String kw, int ty, int ar )
		{
			this( kw, ty, ar, false );
		}
	
		protected KeywordSyntax( String kw, int ty, int ar, boolean dnb )
		{
			this( kw, ty, null, ar, dnb );
		}
	
		protected KeywordSyntax( String kw, Syntax s, int ar )
		{
			this( kw, s, ar, false );
		}
	
		protected KeywordSyntax( String kw, Syntax s, int ar, boolean dnb )
		{
			this( kw, Syntax.LIST, new Syntax[] { s }, ar, dnb );
		}
	
		protected KeywordSyntax( String kw, Syntax[] se )
		{
			this( kw, se, false );
		}
	
		protected KeywordSyntax( String kw, Syntax[] se, boolean dnb )
		{
			// Without an explicit arity, each element gets one cell plus one for the keyword;
			// link's two elements give 3.
			this( kw, Syntax.LIST, se, se.length + 1, dnb );
		}
	
		protected KeywordSyntax( String kw, Syntax[] se, int ar )
		{
			this( kw, se, ar, false );
		}
	
		protected KeywordSyntax( String kw, Syntax[] se, int ar,
							   boolean dnb )
		{
			this( kw, Syntax.LIST, se, ar, dnb );
		}
	
		/**
		 * Arity 0 or 1 is rejected because a keyword list needs at least one value cell, while -1
		 * means any count. A list grammar needs elements, and a primitive grammar needs a named
		 * type code, so COMPLEX is rejected. These errors surface while a static initializer runs.
		 */
		private KeywordSyntax( String kw, int ty, Syntax[] se,
						   int ar, boolean dnb )
		{
			super( ty, se, ar, dnb );
			keyword	= kw;
			if( ty == LIST )
			{
				if( ar == 0 || ar == 1 || se == null )
					semanticError(
							"the type of value of \"" + kw + "\" must be a list of " + typeStr + "." );
			}
			else if( ar == 0 || ar == 1 || typeStr == null )
				semanticError(
						"the type of value of \"" + kw + "\" must be literals, numbers or words." );
		}
	
		protected boolean isKeywordEqualsTo( String s )
		{
			return keyword.equalsIgnoreCase( s );
		}
	
		/**
		 * Compares the node's text, so a literal with the same text would also match;
		 * validateStructure first ensures the head is a word.
		 */
		protected boolean isSyntaxOf( SyntaxTree st )
		{
			return isKeywordEqualsTo( st.toString() );
		}
	
		/**
		 * With (name "a" "b"), len 3 differs from ary 2, giving "expected only a literal as the
		 * value of "name.""; arity 3 yields "expected 2 literal" instead.
		 */
		protected void validate( SyntaxTree st )
		{
			int 		len;
			SyntaxTree  str; 
			len = st.size();
			str = null;
			if( st.type != Syntax.LIST || len == 0 ||
				(str = st.get( 0 )).type != Syntax.WORD ||
				!str.word.equalsIgnoreCase( keyword ) )
				semanticError( "must be named as \"" + keyword + ".\"" );
			// The value checks are skipped only for a dispensable keyword written with no cells
			// after it.
			if( !dispensable || len != 1 )
			{
				// An ary of -1 skips the count check.
				if( len !=  ary )
					if( ary > 0 )
						semanticError( "expected " +
								(ary == 2 ? "only " + "a " : ary - 1 + " ") + typeStr + " as the value of \"" + keyword + ".\"" );
				if( elements == null )
					validatePrimitive( st, len );
				else
					validateStructure( st, len );
			}
		}
		
		/**
		 * Every value cell must carry the declared type code, so (precision "2") fails because a
		 * literal is not a number.
		 */
		protected void validatePrimitive( SyntaxTree st, int len )
		{
			for( int i = 1; i < len; i++ )
				if( st.get( i ).type != type )
					semanticError(
							"expected a " + typeStr + " as the value of \"" + keyword + ".\"" );
		}   

		/**
		 * Each cell must be a list headed by a word naming one of the elements; the matching
		 * element then validates that cell recursively. semanticError throws, so s is non-null
		 * when validate is called.
		 */
		protected void validateStructure( SyntaxTree st, int len )
		{
			Syntax		s;
			SyntaxTree	str, set;

			set = null; str = null; s = null;
			for( int i = 1; i < len; i++ )
			{
				set = st.get( i );
				if( set.type != Syntax.LIST || set.size() == 0 ||
					(str = set.get( 0 )).type != Syntax.WORD )
					semanticError(
							"unexpected type of value against \"" + keyword + ".\"" );
				else if( (s = get( str )) == null )
					semanticError(
							"not expected \"" + str.toString() + "\" as the value of \"" + keyword + ".\"" );
				s.validate( set );
			}
		}
	}
	//-----------------------------------------------
	public static class ExprSyntax extends Syntax {
			protected static final ExprSyntax instance = new ExprSyntax();

		private ExprSyntax()
		{
			super( COMPLEX, null, -1, false );
		}
	
		protected boolean isSyntaxOf( SyntaxTree st )
		{
			if( st.type == WORD )
				if( st.word.equalsIgnoreCase( LambdaSyntax.keyword ) ||
						st.word.equalsIgnoreCase( Link.ItsSyntax.keyword ) )
					return true;
			return false;
		}
	
		/**
		 * Dispatches on the head word to the lambda grammar or to Link's keyword grammar.
		 */
		protected void validate( SyntaxTree st )
		{
			SyntaxTree	s0;
			int			len;

			len = st.size();
			if( st.type != LIST || len == 0 )
				semanticError( "must be an expression." );
			else if( !isSyntaxOf( s0 = st.get( 0 ) ) )
				semanticError( "must be named as \"" + LambdaSyntax.keyword + "\" or " + Link.ItsSyntax.keyword + ".\"" );
			else if( s0.word.equalsIgnoreCase( LambdaSyntax.keyword ) )
				Lambda.ItsSyntax.validate( st );
			else if( s0.word.equalsIgnoreCase( Link.ItsSyntax.keyword ) )
				Link.ItsSyntax.validate( st );
		}
	}
	//-------------------------------------------------------
	public static class Link {
			/**
			 * Shape (link (type Integer) (ids t i a)); arity 3 and not dispensable, so both parts
			 * must be present.
			 */
			protected static final KeywordSyntax ItsSyntax;
			protected static final KeywordSyntax		SyntaxType =
					new KeywordSyntax( "type", Syntax.WORD, 2 );
			/**
			 * Exactly three numbers, hence arity 4.
			 */
			protected static final KeywordSyntax SyntaxIDs = new KeywordSyntax(
					"ids", Syntax.NUMBER, 4
			);

			static {
				ItsSyntax = new KeywordSyntax(
					"link", new Syntax[] {
							SyntaxType,	SyntaxIDs 
					}
				);
			}
			
			/**
			 * The -1 defaults never survive construction, because a missing ids list is a semantic
			 * error.
			 */
			public final Class 	type;
			public final int		typeID;
			public final long		instID;
			public final int		attrID;
		
			/**
			 * Loops to ItsSyntax.ary, relying on validation having fixed the list at 3 cells; an
			 * unknown type word gives null and is reported as unspecified.
			 */
			protected Link( SyntaxTree st )
			{
				int i, tid, aid;
				long iid;
				Class ty;    
				boolean id_spcd;

				tid = aid = -1; iid = -1L; ty = null;
				id_spcd = false;

				for( i = 1; i < ItsSyntax.ary; i++ ) {
					SyntaxTree 	sub;
					Syntax 		syn;
					sub = st.get( i ); 
					syn = ItsSyntax.get( sub.get( 0 ) );
					if( syn == SyntaxType )
						ty = getPrimitiveClass( sub.get( 1 ).toString() );
					else if( syn == SyntaxIDs ){
						// The first and third ids are truncated to int and the middle one to long,
						// so (ids 3 70000000000 1) keeps the large instance id.
						tid = sub.get( 1 ).intValue();
						iid = sub.get( 2 ).longValue();
						aid = sub.get( 3 ).intValue();
						id_spcd = true;
					}
				}
				if( ty == null )
					semanticError( "the value of \"" + SyntaxType.keyword + "\" is not specified." );
				if( id_spcd == false )
					semanticError( "the value of \"" + SyntaxIDs.keyword + "\" is not specified." );

				type = ty;
				typeID = tid;
				instID = iid;
				attrID = aid;
			}  
	}
	//-------------------------------------------------------
	public static class Syntax {
		/**
		 * ERROR is a token's kind until it is recognized; COMPLEX marks grammars whose subclass
		 * supplies its own validate.
		 */
		protected static final int ERROR			= -1;
		protected static final int LIST			= 0;
		protected static final int LITERAL			= 1;
		protected static final int NUMBER			= 2;
		protected static final int WORD 			= 3;
		protected static final int COMPLEX			= 4;
	
			/**
			 * For keyword grammars, the type code every value cell must have, or LIST for nested
			 * grammars.
			 */
			public final int type;
			/**
			 * Sub-grammars chosen by a cell's head word; null for primitive grammars.
			 */
			public final Syntax[] elements;
			public final int ary;							//expected number of cells, or -1 for any
			public final boolean dispensable;				//may be given without a value
			/**
			 * Type name used in messages: "cells", "literal", "number" or "word", and null for
			 * ERROR and COMPLEX.
			 */
			protected String typeStr;
			
			protected Syntax( int type, Syntax[] elm,
								int len, boolean flag )
			{
				this.type = type; this.elements = elm;
				this.ary = len; this.dispensable = flag;
				
				typeStr = type == LIST ? "cells" :
							type == LITERAL ?"literal" :
							type == NUMBER ? "number" :
							type == WORD ? "word" :
							null;
			}
	
			/**
			 * Returns the first element whose isSyntaxOf accepts st, or null when none does or
			 * there are no elements.
			 */
			protected Syntax get( SyntaxTree st )
			{
				if( elements  != null )	
				   for( int i = 0; i < elements.length; ++i ) 
						if( elements[i].isSyntaxOf( st ) )
							   return elements[i];
			   return null;
			}
	
			protected boolean isSyntaxOf( SyntaxTree st )
			{
			   // Never matches; subclasses that can appear as elements override it.
			   return false;
			}   
	
			protected void validate( SyntaxTree st )
			{
				throw new IllegalArgumentException( "[BUG] INTERNAL ERROR\n" );
			}
	}
	//-------------------------------------------------------
	public static class SyntaxTree {
		protected int type;
		/**
		 * Child SyntaxTree nodes, set only for LIST.
		 */
		protected Vector list;
		protected String literal, word;
		/**
		 * A Long when the token had no period, otherwise a Double.
		 */
		protected Number number;
	
		/**
		 * Cursor shared by every node. Each constructor leaves index just past its own token,
		 * which is how a list constructor learns where its next child starts, so two parses must
		 * never overlap.
		 */
		protected static byte[]  src 		= null;
		protected static int index = 0;
	
		public String toString()
		{
		   // A LIST falls through to Object's toString, which never equals any keyword; ERROR does
		   // not survive construction because syntaxError throws.
		   return
				type == Syntax.ERROR ? null :
				type == Syntax.LITERAL ? literal :
				type == Syntax.NUMBER ? number.toString() :
				type == Syntax.WORD ? word :
				super.toString();
		}
		//number of cells of a list, 0 otherwise
		public int size()
		{
			return type == Syntax.LIST ? list.size() : 0;
		}
		//cell at the given position of a list, null otherwise
		public SyntaxTree get( int i )
		{
			return type == Syntax.LIST ? (SyntaxTree)list.elementAt( i ) : null;
		}
		public boolean isNumber()
		{
		   return type == Syntax.NUMBER;
		}
		/**
		 * number is null unless type is NUMBER, so these accessors throw NullPointerException on
		 * other nodes.
		 */
		public byte byteValue()
		{
			return number.byteValue();
		}
		public double doubleValue()
		{
			return number.doubleValue();
		}
		public float floatValue()
		{
			return number.floatValue();
		}
		public int intValue()
		{
			return number.intValue();
		}
		public long longValue()
		{
			return number.longValue();
		}
		public short shortValue()
		{
			return number.shortValue();
		}
	
		/**
		 * Starts at whatever position the static index holds, not at 0.
		 */
		protected SyntaxTree( byte[] data )
		{
			this( data, index );
		}
	
		/**
		 * Used for list children: it continues in the same buffer at the shared cursor.
		 */
		protected SyntaxTree()
		{
			this( src, index );
		}
	
		/**
		 * For "(a 1)" from 0: '(' moves index to 1, word "a" leaves it at 2, a space skip gives 3,
		 * number 1 leaves 4, src[4] is ')', and the list ends with index 5 and two children.
		 */
		protected SyntaxTree( byte[] data, int idx )
		{
			int     i;
			byte    c;
			int     ty;
			Vector	vs;
			String	lt,  wd;
			Number  nm;
		
			// Storing data in src lets the nested no-argument constructors read the same buffer.
			src = data;
			index = i = indexNonSpaceChar( src, idx );
			ty = Syntax.ERROR;
			vs = null;
			lt = null;  nm = null;  wd = null;
			// The first byte picks the kind. Numbers are tested before words, so a token starting
			// with a digit is a number even though digits are also word characters.
			if( isOneOf( OpenParenChars, (c = src[i]) ) )
			{
				index = indexNonSpaceChar( src, i + 1 );
				// indexNonSpaceChar throws at the end of input, so an unclosed list ends in a
				// syntax error rather than an index past the array.
				for( vs = new Vector();
					!isOneOf( CloseParenChars,src[index] );
					index = indexNonSpaceChar( src, index ) )
						vs.addElement( new SyntaxTree() );
				if( !isOneOf( CloseParenChars, src[index] ) )
					syntaxError( src, index, "an close parenthesis is expected.");
				index++;
				ty = Syntax.LIST;
			}
			else if( isOneOf( QuoteChars, c ) )
			{
				int     k;
				k = index;
				// k is the opening quote and index becomes the closing quote; substring drops both
				// and the escape backslashes.
				index = indexEndOfLiteral( src, index );
				lt = substring( src, k, index );

				index++;
				ty = Syntax.LITERAL;
			}
			else if( isOneOf( NumberChars, c ) )
			{
				int     k;
				k = index;
				// index becomes the last byte of the number, and the increment below steps past
				// it.
				index = indexEndOfNumber( src, index );
				nm = parseNumber( src, k, index );
				index++;
				ty = Syntax.NUMBER;
			}
			else if( isOneOf( WordChars, c ) )
			{
				int k;
				k   = index;
				index = indexEndOfWord( src, index );
				// The word spans k..index inclusive, hence the length index - k + 1.
				try {wd = new String( src, k, (index-k)+1, "UTF8" );}
					catch( UnsupportedEncodingException e )
					{
						System.err.println( e );
						throw new IllegalArgumentException();
					}
				index++;
				ty = Syntax.WORD;
			}
			else
				syntaxError(
						src, index,
						"must be a list, a literal, a number or a word" );
		
			type = ty;
			list = vs;
			literal = lt;
			number = nm;
			word = wd;
		}
	
		/**
		 * Returns the first non-space index at or after idx; if only spaces remain, the error is
		 * reported at idx.
		 */
		protected static int indexNonSpaceChar( byte[] src, int idx )
		{
			int i;
			i = indexOutOf( SpaceChars, src, idx );
			assertArrayBounds( i < 0, src, idx );
			return i;
		}
	
		/**
		 * Returns the closing quote's index. A backslash escapes the next byte, and the other
		 * quote kind is plain text. For the bytes "a\"b", the quote at 3 follows a backslash, so
		 * the result is 5.
		 */
		protected static int indexEndOfLiteral( byte[] data, int index )
		{
			boolean endStr, esc;
			checkQuoteChar( data, index );
			byte q = data[index];
			esc = endStr = false;
			for( index++; !endStr; index++ )
			{
				assertArrayBounds( 
						     index >= data.length, data, data.length 
						   );    
				byte c = data[index];    
				// endStr must use esc from the previous byte, so it is computed before esc is
				// updated.
				endStr = (!esc && c == q );
				esc    = (!esc && (c == '\\') );
			}
			return index - 1;
		}
		
		/**
		 * Returns the last word byte. Another byte must follow, so a word ending exactly at the
		 * end of input is a syntax error.
		 */
		protected static int indexEndOfWord( byte[] data, int index )
		{
			if( !isOneOf( WordChars, data[index] ) )
			{
				String ss;
				try {
					ss = new String( data, index, 1, "UTF8" );
				}
				catch( UnsupportedEncodingException e )
				{
					System.err.println( e );
					throw new IllegalArgumentException();
				}
				syntaxError( 
					      data, index, 
				          "not expected '" + ss + "' but a word-character.");
			}
			do
			{
				index++;
				assertArrayBounds( index >= data.length, data, data.length );
			} while( isOneOf( WordChars, data[index] ) );
			return index - 1;
		}
		
		/**
		 * Same scan as indexEndOfWord over number bytes: a number must be followed by at least one
		 * more byte.
		 */
		protected static int indexEndOfNumber( byte[] data, int index )
		{
			if( !isOneOf( NumberChars, data[index] ) )
			{
				String ss;
			try {
					ss = new String( data, index, 1, "UTF8" );
				}
				catch( UnsupportedEncodingException e )
				{
					System.err.println( e );
					throw new IllegalArgumentException();
				}
				syntaxError( data,
						     index,
						     "not expected '" + ss + "' but a number-character.");
			}
			do
			{
				index++;
				assertArrayBounds( index >= data.length, data, data.length );
			} while( isOneOf( NumberChars, data[index] ) );
			return index - 1;
		}

		/**
		 * a and b are the quote positions. An unescaped backslash is dropped and the byte after it
		 * kept, so a\"b gives a"b, a\\b gives a\b, and \n gives n.
		 */
		protected static String substring( byte[] data, int a, int b )
		{
			byte[]  ba;
			String  s;
			int  i, j;
			boolean esc;
			
			checkQuoteChar( data, a );
			a++;//skip the opening quote
			// Room for every content byte; j ends smaller by one for each dropped backslash.
			ba	= new byte[b - a];
			esc = false;
			j	= 0;
			for( i = a; i < b; i++ )
			{
			    byte c;
			    c	= data[i];
			    esc	= (!esc && (c == '\\'));
			    if( !esc ) 
				   ba[j++] = c;  
			}
			checkQuoteChar( data, b );
			try { 
					s = new String( ba, 0, j, "UTF8" );
			}
			catch( UnsupportedEncodingException e )
			{
				System.err.println( e );
				throw new IllegalArgumentException();
			}
			return s;
		}
		
		/**
		 * Takes bytes a..b inclusive: "-12" becomes Long -12 and "3.5" becomes Double 3.5.
		 * Malformed text such as "1-2" makes the wrapper constructor throw NumberFormatException,
		 * itself an IllegalArgumentException.
		 */
		protected static Number parseNumber( byte[] data, int a, int b )
		{
			String      num;
			int      i;
			boolean  intOnly;
			try {
			    num = new String( data, a, b - a + 1, "UTF8" );
			}
			catch( UnsupportedEncodingException e )
			{
				System.err.println( e );
				throw new IllegalArgumentException();
			}
			intOnly = true;
			if( isOneOf( SignChars, data[a] ) )
			   a++;
			for( i = a; i <= b; i++ )
				if( isOneOf(PeriodChars, data[i]) )
				{
					intOnly = false;
				    break;
				}
			return intOnly ? (Number)new Long( num ) : new Double( num );
		}
		
		protected static void checkQuoteChar( byte[] data, int i )
		{
			if( !isOneOf( QuoteChars, data[i] ) )
			   syntaxError( data, i, "a quote character is expected." );
		}
		
		/**
		 * Reports the end of input when b is true.
		 */
		protected static void assertArrayBounds( boolean b, byte[] data, int i )
		{
			if( b )
			   syntaxError( data, i, "reached to the end of string." );
		}
		
		/**
		 * Always throws, quoting up to 16 bytes from i; at or past the end, len is 0 or less and
		 * "the end of string" is shown instead.
		 */
		protected static void syntaxError( byte[] data, int i, String msg )
		{
			int     len;
			len = Math.min( 16, data.length - i );
			String ss;
			try {
					ss = 
						len > 0 ? 
						"\"" + new String( data, i, len, "UTF8" ) + "\"" :
						"the end of string";
			} 
			catch( UnsupportedEncodingException e )
			{
				System.err.println( e );
				throw new IllegalArgumentException();
			}
			throw new IllegalArgumentException(
			"syntax error: at the " + i + "th char.\n\tnear by " +
			ss + (msg == null ? "" : "\n\t" + msg) + "\n");
	    }
	}
}
