/*
 * Loads controller sheets for a target and shows them as cards, one at a time, reporting each step
 * to a chain of control listeners. Sheets come from a reflective call on the controller class that
 * DortavanEnv supplies, are sorted so a sheet matching the target's priority tag comes first, and
 * are kept in params in that order for prev/next cycling. A card whose controller entry has an
 * authorization link is shown only after a handshake: an optional query of the input link, the
 * value 1 sent to the output link, and a one-shot timer. authReceived accepts or rejects the
 * request, or AuthTimeOutCaster ends it, and rejection, failure and timeout all remove every
 * sheet. hideController sends 0 to release the visible card's authorization, removes all sheets
 * and clears the shared fields params, waiting, shown and authLinks.
 */
package dortavan.beans.ctrl;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DBorderStyle;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.Debug;
import dortavan.util.Timer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class DControlViewer
extends CardViewer
implements ControlViewer
{
  /**
   * newInstances is invoked with this Class object as receiver, which reflection ignores only when
   * the method is static.
   */
  protected Class creator;
  protected Method method;
  /**
   * One chunk per loaded sheet, in priority order, and null while nothing is shown; prev/next
   * index into it.
   */
  protected ParamChunk[] params;
  protected ControlListener listener;
  protected Viewer viewer;
  protected DComponent target;
  /**
   * specReceived acts only while this timer runs, and stopping it marks the answer as consumed.
   */
  protected Timer specTimer;
  protected final
  SpecTimeOutCaster specCaster = new SpecTimeOutCaster();
  protected Timer authTimer;
  protected final
  AuthTimeOutCaster authCaster = new AuthTimeOutCaster();
  protected final
  Vector authLinks = new Vector();
  protected int replIn;
  /**
   * True when the authorization link has no input, so the request relies on the output link alone.
   */
  protected boolean useOut;
  protected DModelLink authIn;
  protected DModelLink authOut;
  /**
   * Key of the card awaiting an authorization reply; set only after a request was sent
   * successfully.
   */
  protected String waiting;
  protected boolean shown;

  public
  DControlViewer()
  throws NoSuchMethodException
  {
    super();

    creator
      = dortavan.event.DortavanEnv.getControllerClass();
    method
      = creator
      . getMethod( "newInstances"
                 , new Class[] { String.class }
                 );

    // The status probe is registered before any viewer, so failures are reported even with no
    // graphics viewer set.
    addControlListener( dortavan.event.SystemStatusReporter.getProbe() );
  }

  public void
  setGraphicsViewer( Viewer viewer )
  {
    // Unregisters the old viewer first so it stops receiving control events once replaced.
    if ( this.viewer != null )
      removeControlListener( this.viewer );
    this.viewer = viewer;
    if ( this.viewer != null )
      addControlListener( this.viewer );
  }

  public void
  addControlListener( ControlListener listener )
  {
    if ( listener != null)
    {
      this.listener
	= ControlEventMulticaster.add(this.listener, listener);
    }
  }

  public void
  removeControlListener( ControlListener listener )
  {
    if ( listener != null)
    {
      this.listener
	= ControlEventMulticaster.remove(this.listener, listener);
    }
  }

  public boolean
  isControllerShown()
  {
    return shown;
  }

  public void
  showController( String path )
  {
    DSheet[] sheets;
    try
    {
      // The result must be a DSheet array; a ClassCastException falls into the generic catch
      // below.
      sheets = (DSheet[]) method.invoke( creator, new Object[]{ path } );
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getTargetException();
      // An IllegalArgumentException is printed as a message with the path instead of a stack
      // trace; either failure fires controllerFailed and leaves existing sheets as they are.
      if ( cause instanceof IllegalArgumentException )
	System.err.println( cause + "\n" + path );
      else
	cause.printStackTrace();

      if ( listener != null )
	listener
	  . controllerFailed
	      ( new ControlEvent( viewer
				, target
				, 1027
				)
	      );
      return;
    }
    catch ( Exception e )
    {
      e.printStackTrace();

      if ( listener != null )
	listener
	  . controllerFailed
	      ( new ControlEvent( viewer
				, target
				, 1027
				)
	      );
      return;
    }

    showControllerSheet( sheets );
  }

  public void
  showControllerSheet( DSheet[] sheets )
  {
    // The viewer takes the preferred sheet size, and every sheet is later stretched to exactly
    // that size.
    Dimension size = getPreferredSheetSize();
    setSize( size.width, size.height );
    getParent().doLayout();

    // Sorting first makes params[0] the card shown initially; sheets must be non-empty because
    // params[0] is read after the loop.
    sheets = sortByPriority( sheets );

    params = new ParamChunk[ sheets.length ];
    for ( int i = 0; i < params.length; i++ )
    {
      DSheet sheet = sheets[ i ];

      sheet.setX( 0 );
      sheet.setY( 0 );
      sheet.setWidth( size.width );
      sheet.setHeight( size.height );
      sheet.setGeometryPolicy( 0 );
      sheet.setBorder( -1 );
      sheet.setBorderStyle( DBorderStyle.parseInt( 8 ) );
      sheet.setMarginWidth( 0 );
      sheet.setMarginHeight( 0 );

      // addSheet returns the card key, and getParam looks up the chunk stored under it.
      params[ i ] = getParam( addSheet( sheet, 3 ) );
    }
    doShowController( params[ 0 ].key );
  }

  protected DSheet[]
  sortByPriority( DSheet[] sheets )
  {
    // Without a target there is no priority tag, so the original order is kept.
    DModelLink link = target != null ? target.getPriorityTag() : null;
    Vector vec = new Vector( sheets.length );
    for ( int i = 0; i < sheets.length; i++ )
    {
      DSheet sheet = sheets[ i ];
      // Every sheet must be a Controller; its entry's output destination is compared with the tag.
      ControllerModel.Link out = ((Controller) sheet).entry.output.dest;
      // Matches are inserted at the front, so several matches end up reversed: A, B, C with B and
      // C matching gives C, B, A.
      if ( link != null
	      && out.typeID == link.getTypeId()
	      && out.instID == link.getInstanceId()
	      && out.attrID == link.getAttrId()
	       )
	vec.insertElementAt( sheet, 0 );
      else
	vec.addElement( sheet );
    }
    // A new array is filled, so the caller's array keeps its order.
    sheets = new DSheet[ sheets.length ];
    vec.copyInto( sheets );
    return sheets;
  }

  public void
  showPrevController()
  {
    int idx = getVisibleControllerIndex();
    if ( idx >= 0
	 && params.length > 1
	    )
    {
      // Adding the length keeps the index non-negative: index 0 of 3 gives (0 - 1 + 3) % 3 = 2.
      idx = ( idx - 1 + params.length ) % params.length;
      doShowController( params[ idx ].key );
    }
  }

  public void
  showNextController()
  {
    int idx = getVisibleControllerIndex();
    if ( idx >= 0
	 && params.length > 1
	    )
    {
      // Index 2 of 3 wraps to (2 + 1 + 3) % 3 = 0.
      idx = ( idx + 1 + params.length ) % params.length;
      doShowController( params[ idx ].key );
    }
  }

  public void
  hideController()
  {
    if ( shown )
    {
      // current is the visible card; only its authorization is released.
      ControllerModel.Entry.Authorization link = ((Controller) current.sheet).entry.authorization;
      if ( link != null )
      {
	// Sending 0 is the counterpart of the 1 sent when the authorization was requested.
	if ( sendValue( link.output.typeID
		      , link.output.instID
		      , link.output.attrID
		      , Integer.class
		      , new Integer( 0 )
			)  )
	{
	  if ( Debug.control )
	    dortavan.util.DMsg.info
	      ( true
	      , "released authorization: <" + link.output.typeID
		+ ", 0x" + Long.toHexString( link.output.instID )
		+ ", " + link.output.attrID
		+ ">"
		);
	}
	else
	  System.err.println( "sending authorization-release failed" );
      }

      // Stopping the timer keeps AuthTimeOutCaster from removing sheets after the hide.
      if ( authTimer != null )
	authTimer.stop();
      waiting = null;
      authLinks.removeAllElements();

      // Every other card is removed first and the visible one last.
      for ( int i = 0; i < params.length; i++ )
      {
	ParamChunk chunk = params[ i ];
	if ( current.sheet != chunk.sheet )
	  removeSheet( chunk.key );
      }
      removeSheet( current.key );

      if ( listener != null )
	listener
	  . controllerHidden
	      ( new ControlEvent( viewer
				, target
				, 1026
				)
	      );

      params = null;
      shown = false;
    }
  }

  public void
  fireControllerRequested( DComponent target )
  {
    this.target = target;
    if ( listener != null )
      listener
	. controllerRequested
	    ( new ControlEvent( viewer
			      , target
			      , 1024
			      )
	    );
  }

  public void
  notifyProtocolError()
  {
  }

  protected boolean
  specReceived( Object obj )
  {
    // Once the spec timeout has fired, late answers return false.
    if ( ! specCaster.fired )
    {
      // A null answer means no controller exists; true tells the caller the answer was consumed.
      if ( obj == null )
      {
	if ( specTimer != null
	     && specTimer.isRunning()
		)
	{
	  specTimer.stop();
	  if ( listener != null )
	    listener
	      . controllerNotFound
		  ( new ControlEvent( viewer
				    , target
				    , 1028
				    )
		  );
	}
	return true;
      }
      else
      if ( obj instanceof String )
      {
	if ( specTimer != null
	     && specTimer.isRunning()
		)
	{
	  specTimer.stop();
	  // A String answer is the path handed to showController.
	  showController( (String) obj );
	}
	return true;
      }
    }
    return false;
  }

  protected void
  authReceived( boolean value )
  {
    // Replies count only while the timer runs; a late reply merely clears waiting.
    if ( authTimer != null
	 && authTimer.isRunning()
	    )
    {
      authTimer.stop();
      // Only an acceptance with a pending card shows it; anything else tears down all sheets.
      if ( value
	   && waiting != null
	      )
      {
	if ( listener != null )
	  listener
	    . authorizationAcquired
		( new ControlEvent( viewer
				  , target
				  , 2049
				  )
		);
	doDoShowController( waiting );
      }
      else
      {
	authLinks.removeAllElements();

	for ( int i = 0; i < params.length; i++ )
	{
	  removeSheet( params[ i ].key );
	}

	params = null;
	shown = false;
	waiting = null;
	if ( listener != null )
	  listener
	    . authorizationRejected
		( new ControlEvent( viewer
				  , target
				  , 2051
				  )
		);
      }
    }
    waiting = null;
  }

  protected void
  doShowController( String path )
  {
    synchronized ( getTreeLock() )
    {
    ParamChunk param = getParam( path );
    if ( param == null
	 || ! ( param.sheet instanceof Controller )
	    )
      return;

    ControllerModel.Entry.Authorization link = ((Controller) param.sheet).entry.authorization;
    // Authorization state is reset for each request, so a new request forgets the previous one.
    waiting = null;
    authIn = null;
    authOut = null;
    replIn = 0;
    useOut = false;

    // Cards without an authorization link are shown at once.
    if ( link == null )
    {
      doDoShowController( param.key );
      return;
    }

    // A session is defined once per chunk and reused for later requests.
    if ( param.session == null )
      param.session = agent.defineSession( param.sheet );

    if ( link.input != null )
    {
      authIn = new DModelLink( link.input.typeID
			     , link.input.instID
			     , link.input.attrID
			     );
      authLinks.addElement( authIn );
    }
    authOut = new DModelLink( link.output.typeID
			     , link.output.instID
			     , link.output.attrID
			     );
    authLinks.addElement( authOut );

    useOut = ( authIn == null );

    boolean success = true;
    try
    {
      // The input is queried before 1 is written to the output, and one flush sends both.
      if ( ! useOut )
	agent.sendQuery( param.session
		       , link.input.typeID, link.input.instID, link.input.attrID
			 );
      agent.sendValue( param.session
		     , link.output.typeID, link.output.instID, link.output.attrID
		     , Integer.class, new Integer( 1 )
		       );
      param.session.flush();
    }
    catch ( HGProtocolHandleException hphe )
    {
      System.err.println( hphe );
      success = false;
    }

    if ( success )
    {
      if ( Debug.control )
	dortavan.util.DMsg.info
	  ( true
	  , "requested authorization: "
	    + (  authIn != null
		 ? ( "in: <" + link.input.typeID
		     + ", 0x" + Long.toHexString( link.input.instID )
		     + ", " + link.input.attrID
		     + "> and <"
		   )
		 : ""
	      )
	    + ( "out: <" + link.output.typeID
		+ ", 0x" + Long.toHexString( link.output.instID )
		+ ", " + link.output.attrID
		+ ">"
	      )
	  );
      if ( listener != null )
	listener
	  . authorizationRequested
	      ( new ControlEvent( viewer
				, target
				, 2048
				)
	      );

      // The timer is created once, non-repeating, and restarted for each request.
      if ( authTimer == null )
      {
	authTimer
	  = new Timer( DortavanEnv.getAuthorizationTimeOut()
		     , authCaster
		       );
	authTimer.setRepeats( false );
      }
      authTimer.start();
      waiting = path;
    }
    else
    {
      // A failed send tears down every card, as a rejection does.
      authLinks.removeAllElements();

      for ( int i = 0; i < params.length; i++ )
      {
	removeSheet( params[ i ].key );
      }

      params = null;
      shown = false;
      waiting = null;
      if ( listener != null )
	listener
	  . authorizationFailed
	      ( new ControlEvent( viewer
				, target
				, 2050
				)
	      );
    }
    }
  }

  protected void
  doDoShowController( String path )
  {
    showSheet( path );

    // controllerShown fires only for the first card shown; later switches fire nothing.
    if ( ! shown
	 && listener != null
	    )
    {
      shown = true;
      listener
	. controllerShown
	    ( new ControlEvent( viewer
			      , target
			      , 1025
			      )
	    );
    }
  }

  protected int
  getVisibleControllerIndex()
  {
    // Nothing counts as visible unless a controller was shown and params exists.
    if ( current != null
	 && params != null
	 && shown
	    )
    {
      for ( int i = 0; i < params.length; i++ )
      {
	if ( current.sheet == params[ i ].sheet )
	{
	  // the index only counts when the viewer sits in a visible window
	  for ( Component cmp = this
	      ; cmp != null && cmp.isVisible()
	      ; cmp = cmp.getParent()
	      )
	  {
	    // Returns the index only if this viewer and every ancestor up to a Window are visible.
	    if ( cmp instanceof Window )
	      return i;
	  }
	}
      }
    }
    return -1;
  }

  protected
  class SpecTimeOutCaster implements ActionListener
  {
    /**
     * Set only when a listener received the timeout; specReceived then ignores later answers.
     */
    protected boolean fired;

    public void
    actionPerformed( ActionEvent ae )
    {
      if ( listener != null )
      {
	listener
	  . controllerTimedOut
	      ( new ControlEvent( viewer
				, target
				, 1029
				)
	      );
	fired = true;
      }
    }
  }

  protected
  class AuthTimeOutCaster implements ActionListener
  {
    public void
    actionPerformed( ActionEvent ae )
    {
      // A timeout clears all authorization links and cards, like a rejection, before notifying
      // listeners.
      authLinks.removeAllElements();

      for ( int i = 0; i < params.length; i++ )
      {
	removeSheet( params[ i ].key );
      }

      params = null;
      shown = false;
      waiting = null;
      if ( listener != null )
	listener
	  . authorizationTimedOut
	      ( new ControlEvent( viewer
				, target
				, 2052
				)
	      );
    }
  }
}
