/*
 * Runs one transfer step for a TransferFile, supplied by a subclass through performTransfer,
 * inside a retry loop with exponential backoff. execute drives that loop. It marks the file
 * running and calls performTransfer. On an exception it records errorCode and errorMessage, which
 * shouldRetry and waitAndRetry use to decide whether to sleep and try again or to rethrow. cancel
 * sets a shared flag that execute checks both before and after the backoff sleep. onSuccess and
 * onFail push the final state into the file and the listener, and reset makes the command runnable
 * again.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;

import java.net.HttpURLConnection;

import java.io.File;

/**
 * String.format is called without an explicit Locale in toHttpError and in the retry log lines,
 * which this suppression covers.
 */
@SuppressLint("DefaultLocale")
abstract class AbstractCommand {

  /**
   * The command is Waiting until execute starts and Executing during attempts, then ends as
   * Cancelled or Finish; reset returns it to Waiting.
   */
  enum CommandState {
      Waiting,
      Executing,
      Cancelled,
      Finish
  }

  protected HttpManager httpManager = null;
  protected SyncPreferences transferRegistry = null;
  protected SboxProviderImpl localStore = null;

  protected String name = null;
  /**
   * Set by cancel; execute reads it after each failed attempt to stop retrying.
   */
  protected boolean cancelled = false;
  /**
   * -1 means no error, the same value reset and onSuccess write into the file.
   */
  protected int errorCode = -1;
  protected String errorMessage = null;
  protected File workDir = null;

  private TransferListener listener = null;
  private CommandState state = CommandState.Waiting;
  private TransferFile transferFile = null;
  private final int baseDelay = 3000;
  /**
   * -1 means no limit on the count; retries are then bounded by maxRetryPeriod instead.
   */
  private int maxRetries = -1;
  private int retryCount = 0;
  /**
   * Ten minutes in milliseconds, measured from the start of execute.
   */
  private final long maxRetryPeriod = 600000L;

  AbstractCommand(TransferListener l, TransferFile param) {
    httpManager = HttpManager.getInstance();
    transferRegistry = SyncPreferences.getInstance();
    localStore = SboxProviderImpl.getInstance();
    // Random tag used to tell commands apart in the retry log lines.
    name = RandomUtil.randomString();
    listener = l;
    transferFile = param;
    workDir = CoreFacade.getInstance().getCacheFolder();
  }
  
  protected void setMaxRetries(int n){
	  maxRetries = n;
  }
    
  protected CommandState getState() {
	  return state;
  }
  
  protected abstract void performTransfer() throws Exception;
  	
  /**
   * Maps a response status to an ErrorException, or to null for 200 and 201. For example, 500
   * falls to the default branch and yields message "http request fail(500)" with code 11111.
   */
  protected ErrorException toHttpError(int httpStatusCode) {
    ErrorException errorResult = null;

    switch (httpStatusCode) {
    case HttpURLConnection.HTTP_CREATED:
    case HttpURLConnection.HTTP_OK:
      break;
    case HttpURLConnection.HTTP_FORBIDDEN:
      errorResult = new ErrorException("no permission", 11085);
      break;
    case HttpURLConnection.HTTP_NOT_FOUND:
      errorResult = new ErrorException("file not found", 11108);
      break;
    case 507:
      errorResult = new ErrorException("cloud storage is insufficient", 11086);
      break;
    default:
      errorResult = new ErrorException(String.format("http request fail(%d)", httpStatusCode), 11111);
      break;
    }

    return errorResult;
  }

  protected boolean execute() {
    boolean success = false;
    long startTime = System.currentTimeMillis();

    // Each pass is one attempt; the loop ends on success, on a break for cancel, or by rethrowing
    // the failure.
    while (!success) {
      try {
        ((TransferFileImpl) transferFile).setState(TransferProvider.TransferStatus.Run);
        state = CommandState.Executing;

        performTransfer();
        
        state = CommandState.Finish;
        success = true;
      } catch (Exception e) {
    	  e.printStackTrace();
    	  // fail becomes null only when waitAndRetry schedules another attempt; otherwise it is
    	  // rethrown below.
    	  Exception fail = e;
    	  errorMessage = fail.getMessage();
    	  // Failures that are not ErrorException get 11093, which shouldRetry does not exclude, so
    	  // they are retried.
    	  if (e instanceof ErrorException) {
    		  errorCode = ((ErrorException) e).getCode();
    	  } else {
    		  errorCode = 11093;
    	  }
          if( cancelled ){
        	  state = CommandState.Cancelled;
              onCancelled();
              break;
          }
        
          if( shouldRetry() ){
            fail = waitAndRetry((Exception)fail, startTime);
          }
          
          // Checked again because cancel can arrive while waitAndRetry is sleeping; a cancelled
          // command returns false instead of throwing.
          if( cancelled ){
              state = CommandState.Cancelled;
              onCancelled();
              success = false;
              break;
          }
          
        if (fail != null) {
          state = CommandState.Finish;
          // sneakyThrow lets a checked exception escape although execute declares none, so callers
          // can receive checked exceptions here.
          throw sneakyThrow(fail);
        }

        SyncLog.debug("AbstractCommand", String.format("(%s) retry Times(%d)", name, retryCount));
      }
    }

    return success;
  }
  
  /**
   * Any code in this list makes the failure final without a retry; every other code may retry.
   */
  private boolean shouldRetry(){
    return errorCode != 11110
        && errorCode != 10196
        && errorCode != 11085
    	  && errorCode != 11108
        && errorCode != 11086
    	  && errorCode != 11087
        && errorCode != 11089
        && errorCode != 10002
    	  && errorCode != 10003
        && errorCode != 10004;
  }
  
  /**
   * Returns null after sleeping once and counting the retry, or the original exception when
   * retries are used up. With maxRetries at -1 only the elapsed-time check applies; with a set
   * limit only the count applies. The time check runs before the sleep, so the last sleep can
   * carry the total past maxRetryPeriod.
   */
  private Exception waitAndRetry(Exception e, long startTime){
      if( retryCount < maxRetries || maxRetries == -1 ){
          Exception fail = e;
          if( maxRetries == -1 && System.currentTimeMillis()-startTime >= maxRetryPeriod ){
              SyncLog.debug("AbstractCommand", String.format("(%s) retry has exceeded the max retry period(%s), stop retry", name, String.valueOf(maxRetryPeriod)));
          }else{
              // exponential backoff
              try {
                  long backoff = computeBackoff();
                  SyncLog.debug("AbstractCommand", String.format("(%s) retry sleeping(%s)", name, String.valueOf(backoff)));
            	
                  Thread.sleep(backoff);
              } catch (InterruptedException e1) {
                  e1.printStackTrace();
              }

              fail = null;
              ++retryCount;
          }
          
          return fail;
      }
      return e;
  }
  
  /**
   * The delay is 3000 ms doubled for each retry already made: 3000, 6000, 12000 and 24000 ms for
   * retryCount 0 to 3.
   */
  private long computeBackoff(){
	  return baseDelay * (long)Math.pow(2.0, retryCount);
  }

  protected abstract void onCancelled();

  /**
   * Only an Executing command can be cancelled; in any other state the call does nothing.
   */
  protected void cancel() {
    if (state.equals(CommandState.Executing)) {
      cancelled = true;
      new Thread(new CommandRunnable(this)).start();
    }
  }

  /**
   * Returns the command and its file to the waiting, error-free state so that execute can run
   * again.
   */
  protected void reset() {
	  ((TransferFileImpl) transferFile).setState(TransferProvider.TransferStatus.Wait);
	  ((TransferFileImpl) transferFile).setProgress(0);
	  ((TransferFileImpl) transferFile).setError(-1, null);
	  state = CommandState.Waiting;
	  cancelled = false;
	  errorCode = -1;
	  errorMessage = null;
  }

  protected TransferFile getTransferFile() {
    return transferFile;
  }

  protected void onSuccess() {
    ((TransferFileImpl) transferFile).setState(TransferProvider.TransferStatus.Success);
    ((TransferFileImpl) transferFile).setProgress(100);
    ((TransferFileImpl) transferFile).setError(-1, null);
    
    if (listener != null) {
      listener.onSucceed(transferFile);
    }
  }

  protected void onFail() {
    ((TransferFileImpl) transferFile).setState(TransferProvider.TransferStatus.Fail);
    ((TransferFileImpl) transferFile).setProgress(0);
    ((TransferFileImpl) transferFile).setError(errorCode, errorMessage);
    
    if (listener != null) {
      listener.onError(transferFile);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
    // RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }

}
