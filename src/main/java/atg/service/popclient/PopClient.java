package atg.service.popclient;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This service pulls mail from the given POP3 mail server. It can listen for a specific period of time,
 * broadcast events whenever mail exists on the server.
 */
public class PopClient
      extends GenericService
      implements Schedulable {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/popclient/PopClient.java#3 $$Change: 1174377 $";



  //-------------------------------------
  // properties
  
  String mHostname;
  /** Returns the hostname of the POP3 server to contact. */
  public String getHostname () { return mHostname; }
  /** Sets the hostname of the POP3 server to contact. */
  public void setHostname (String pHostname) { mHostname = pHostname; }


  int mPort;
  /** Returns the port number on the POP3 server. */
  public int getPort () { return mPort; }
  /** Sets the port number on the POP3 server. */
  public void setPort (int pPort) { mPort = pPort; }
  
  
  String mUsername;
  /** Returns the username of the account on the POP3 server. */
  public String getUsername () { return mUsername; }
  /** Sets the username of the account on the POP3 server. */
  public void setUsername (String pUsername) { mUsername = pUsername; }


  String mPassword;
  /** Returns the password of the account on the POP3 server. */
  public String getPassword () { return mPassword; }
  /** Sets the password of the account on the POP3 server. */
  public void setPassword (String pPassword) { mPassword = pPassword; }


  boolean mLeaveMailOnServer;
  /** Returns true if the mail should remain on the POP3 server once it is retrieved. */
  public boolean getLeaveMailOnServer () { return mLeaveMailOnServer; }
  /** Set to true if the mail should remain on the POP3 server once it is retrieved. */
  public void setLeaveMailOnServer (boolean pLeaveMailOnServer) { mLeaveMailOnServer = pLeaveMailOnServer; }


  Scheduler mScheduler;
  /** 
   * If set, automatically check for email at the times specified by the property 'schedule'.
   */
  public Scheduler getScheduler () { return mScheduler; }
  /** 
   * If set, automatically check for email at the times specified by the property 'schedule'.
   */
  public void setScheduler (Scheduler pScheduler) { mScheduler = pScheduler; }


  Schedule mSchedule;
  /**
   * Schedule representing when to check for email. If the 'scheduler' property is also set, 
   * the POP client will automatically listen for new mail at the specified times.
   */
  public Schedule getSchedule () { return mSchedule; }
  /**
   * Schedule representing when to check for email. If the 'scheduler' property is also set, 
   * the POP client will automatically listen for new mail at the specified times.
   */
  public void setSchedule (Schedule pSchedule) { mSchedule = pSchedule; }


  //-------------------------------------
  // listener support

  Vector mPopListeners = new Vector();
  /**
   * PopListeners are notified whenever email is received via the POP protocol. 
   */
  public synchronized void addPopListener (PopListener pListener) {
    // Duplicates are ignored, so a listener gets each event once.
    if (! mPopListeners.contains(pListener))
      mPopListeners.addElement(pListener);
  }
  /**
   * PopListeners are notified whenever email is received via the POP protocol. 
   */
  public synchronized void removePopListener (PopListener pListener) {
    mPopListeners.removeElement(pListener);
  }
  /**
   * Returns the list of PopListeners that have been registered for events from this service.
   */
  public synchronized PopListener[] getPopListeners () {
    // Copied under the lock so broadcasting runs without it; listeners added or removed meanwhile
    // only see later events.
    PopListener[] ret = new PopListener[mPopListeners.size()];
    mPopListeners.copyInto(ret);
    return ret;
  }

  /**
   * Notifies PopListeners that the given messages have arrived. Note that all of the messages are
   * bundled into a single event.
   */
  public void broadcastMailRetrieved (Email[] pEmails) {
    PopListener[] listeners = getPopListeners();
    
    // No event is built without listeners; all messages of one check share a single event.
    if (listeners.length > 0) {
      PopEvent event = new PopEvent(this, pEmails);
      
      for (int i = 0; i < listeners.length; i++)
        listeners[i].mailRetrieved(event);
    }
  }

  //-------------------------------------
  // methods

  int mScheduledJobId = -1;

  /**
   * Make a call to the POP server to see if there is any new mail. If there is new mail, the PopClient
   * broadcasts events to all registered PopListeners.
   */
  public void checkEmail () {
    Email[] emails = getEmails();
    
    if (emails != null && emails.length > 0)
      broadcastMailRetrieved(emails);
  }

  /**
   * Make a call to the POP server to see if there is any new mail. Any new mail is returned.
   */
  public Email[] getEmails () {
    String[] rawEmails = null;
    
    Socket s = null;
    try {
      // No read timeout is set, so each reply read waits until the server answers or closes.
      s = new Socket(getHostname(), getPort());

      //-- create input and ouptut streams
      InputStream in = s.getInputStream();
      BufferedInputStream bin = new BufferedInputStream(in);
      DataInputStream din = new DataInputStream(bin);

      OutputStream out = s.getOutputStream();
      BufferedOutputStream bout = new BufferedOutputStream(out);
      PrintStream pout = new PrintStream(bout);

      //-- send our username and password
      readReply(din);
      sendUsername(din, pout, getUsername());
      sendPassword(din, pout, getPassword());

      //-- get the number of items and check the mail
      int numMessages = getStat(din, pout);
      // An empty mailbox returns null, not an empty array; callers must test for both.
      if (numMessages == 0) {
        disconnect(din, pout);
        return null;
      }
      
      //-- get all the messages on the server
      rawEmails = new String[numMessages];
      // POP3 message numbers start at 1.
      for (int i = 0; i < numMessages; i++)
        rawEmails[i] = getRawMail(din, pout, i+1);

      //-- delete them if this setting is requested
      if (! getLeaveMailOnServer())
        for (int i = 0; i < numMessages; i++)
          deleteMail(din, pout, i+1);

      //-- close connection cleanly if we can
      disconnect(din, pout);
    }
    catch (IOException exc) {
      // Any failure discards messages already read and returns null.
      if (isLoggingError())
        logError(exc);
      return null;
    }
    finally {
      // Also runs for the early return on an empty mailbox.
      try {
        if (s != null)
          s.close();
      }
      catch (IOException exc) { }
    }

    //-- construct the Email objects
    Email[] ret = new Email[rawEmails.length];
    for (int i = 0; i < rawEmails.length; i++)
      ret[i] = new Email(rawEmails[i]);
    return ret;
}
  
  //-------------------------------------
  // POP3 communication methods

  void sendCommand (PrintStream pOut, String pCommand) {
    // The stream is buffered; without the flush the command stays local and the next reply read
    // waits forever.
    pOut.println(pCommand);
    pOut.flush();
  }
  
  String readReply (DataInputStream pIn) throws IOException {
    String ret = pIn.readLine();
    if (ret == null)
      throw new IOException("Null reply received");
    // "-ERR text" replies become an IOException carrying the server text.
    if (ret.charAt(0) != '+')
      throw new IOException(ret);
    
    return ret;
  }
  
  void sendUsername (DataInputStream pIn, PrintStream pOut, String pUsername)
         throws IOException {
    sendCommand(pOut, "USER " + pUsername);
    readReply(pIn);
  }
  
  void sendPassword (DataInputStream pIn, PrintStream pOut, String pPassword) 
         throws IOException {
    sendCommand(pOut, "PASS " + pPassword);
    readReply(pIn);
  }
  
  int getStat (DataInputStream pIn, PrintStream pOut) throws IOException {
    sendCommand(pOut, "STAT");
    String reply = readReply(pIn);
    StringTokenizer st = new StringTokenizer(reply);
    try {
      // For "+OK 2 320" the status token is skipped and 2 is the message count.
      st.nextToken();
      return Integer.valueOf(st.nextToken()).intValue();
    }
    catch (NoSuchElementException exc) {
      throw new IOException("Unable to parse STAT reply " + reply);
    }
  }

  String getRawMail (DataInputStream pIn, PrintStream pOut, int pIndex)
         throws IOException {
    sendCommand(pOut, "RETR " + pIndex);
    readReply(pIn);
    
    StringBuffer buf = new StringBuffer();
    String tmp = null;
    // A line holding only "." ends the multi-line reply; lines are rejoined with '\n'.
    while (! ".".equals(tmp = pIn.readLine())) {
      // readLine returns null once the server closed the stream.
      if (tmp == null)
        throw new IOException("Connection closed while reading message " + pIndex);
      if (tmp.startsWith("."))
        tmp = tmp.substring(1);
      buf.append(tmp);
      buf.append('\n');
    }

    return buf.toString();
  }

  void deleteMail (DataInputStream pIn, PrintStream pOut, int pIndex)
         throws IOException {
    sendCommand(pOut, "DELE " + pIndex);
    readReply(pIn);
  }
  
  void disconnect (DataInputStream pIn, PrintStream pOut) throws IOException {
    sendCommand(pOut, "QUIT");
    readReply(pIn);
  }  

  //-------------------------------------
  // Schedulable methods

  /**
   * Called by the service's Scheduler when it is time to check for email.
   */
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob) {
    // Ignores its arguments; runs on whichever thread the scheduler uses.
    checkEmail();
  }

  //-------------------------------------
  // service methods

  /**
   * This creates a repeating ScheduledJob if the properties 'scheduler' and 'schedule' have been set.
   */
  public synchronized void doStartService ()
      throws ServiceException {
    // Both properties are required; -1 marks that no job exists.
    if (getScheduler() == null || getSchedule() == null) {
      mScheduledJobId = -1;
      return;
    }
    
    ScheduledJob job = new ScheduledJob("popClient", "Periodically checks an email account through POP",
                                        getAbsoluteName(), getSchedule(), this, ScheduledJob.SEPARATE_THREAD_NO_OVERLAP);
    mScheduledJobId = getScheduler().addScheduledJob(job);
  }

  /**
   * Removes the ScheduledJob from the scheduler if there is one.
   */
  public synchronized void doStopService () {
    if (getScheduler() != null && mScheduledJobId != -1) {
      getScheduler().removeScheduledJob(mScheduledJobId);
      // Reset so a second stop does not remove the job again.
      mScheduledJobId = -1;
    }
  }
}
