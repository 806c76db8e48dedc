/*
 * Keeps a long-poll HTTP stream open for chat updates. Each run opens one request, parses the
 * whole body as a JSON list, hands every record to handleMessage, then starts a fresh poll thread.
 * The pollThread field marks the current thread; an older thread that sees it changed neither
 * restarts nor reports. Failures back off and retry within the session's timeout window, then
 * surface through onRequestError. stop sets a flag and closes the stream so a blocked read ends.
 */
package com.belnetra.chat.net;

import com.belnetra.chat.model.ChatSession;
import com.belnetra.chat.model.ChatSettings;
import com.belnetra.chat.model.json.JsonFormatException;
import com.belnetra.chat.model.json.JsonInput;
import com.belnetra.chat.model.json.JsonList;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ChatStreamTask extends ChatChannel implements Runnable {
  private InputStream inputStream = null;
  private long startTime;
  private boolean stopped = false;
  /**
   * The most recently started poll thread. It is volatile because the backoff and poll threads all
   * read it to decide whether they are still current.
   */
  private volatile Thread pollThread = null;
  /**
   * Count of consecutive failed polls. It drives the backoff delay and is zeroed after a
   * successful read.
   */
  private int reconnectAttempts = 0;

  private ChatSettings settings;
  private ChatSession listener;
  private String url;

  public ChatStreamTask(String url, ChatSettings settings, ChatSession listener,
                        ChatConnectionListener connectLsn) {
    super(connectLsn, false);
    this.settings = settings;
    this.listener = listener;
    this.url = url;
    // Constructing the task starts polling at once.
    start();
  }

  @Override
  public boolean send(String str) {
    // The stream only receives, so sending through this channel is refused.
    return false;
  }

  public boolean start() {
    setStopped(false);
    Thread t = new Thread(this);
    // The thread is recorded before it starts, so run sees itself as current from its first line.
    pollThread = t;
    t.start();
    return true;
  }

  @Override
  public boolean restart() {
    // The older thread may still be reading, but once start replaces pollThread it will neither
    // chain a new poll nor report errors.
    stop();
    start();
    return true;
  }

  @Override
  public void setStopped(boolean b) {
    this.stopped = b;
  }

  @Override
  public boolean stop() {
    try {
      setStopped(true);
      // Closing the stream unblocks a thread waiting in a read. That thread then fails, sees
      // stopped or a newer pollThread, and stays quiet.
      if (inputStream != null)
        inputStream.close();
      inputStream = null;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return true;
  }

  private boolean tryReconnect() {
    boolean scheduled = false;
    if (getListener() != null) {
      getListener().onStopped(this);
    }
    if (reconnectAttempts == 0) // initial failure
      startTime = System.currentTimeMillis();
    if (System.currentTimeMillis() < (startTime + listener.getTimeoutSeconds() * 1000)) {
      // Backoff is quadratic: attempts 0, 1, 2 and 3 wait 0, 100, 400 and 900 ms. From the tenth
      // attempt (10*10*100) the wait stays at the 10000 ms cap.
      long sleepMillis = reconnectAttempts * reconnectAttempts * 100;
      if (sleepMillis > 10000)
        sleepMillis = 10000;
      reconnectAttempts++;
      System.err.println("Attempting chat reconnect: attempt #" + reconnectAttempts);
      final long delay = sleepMillis;
      final Thread owner = Thread.currentThread();
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Back off before reconnecting
          try {
            Thread.sleep(delay);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          // Starts only if no newer poll thread was started during the sleep, so polls are not
          // doubled.
          if (pollThread == owner)
            start();
        }
      }).start();
      scheduled = true;
    }
    // false means the window since the first failure has passed, and the caller then reports the
    // error.
    return scheduled;
  }

  @Override
  public void run() {
    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url + getUrlSuffix()).openConnection();
      // The connect timeout falls back to 30000 ms when the setting is zero or negative. The read
      // timeout is the session timeout, which bounds how long one long poll may wait.
      urlConnection.setConnectTimeout(settings.getConnectTimeout() > 0 ? settings.getConnectTimeout() : 30000);
      urlConnection.setReadTimeout(listener.getTimeoutSeconds() * 1000);
      urlConnection.setRequestProperty("User-Agent", NetUtils.getUserAgent());
      urlConnection.setRequestProperty("Accept-Encoding", "gzip"); // Request compression
      urlConnection.setRequestProperty("Authorization", NetUtils.authHeader(settings.getAccount().getAccessKey())); // Set auth header
      // getHeaderField sends the request, so all request properties must be set above it.
      if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding")))
        inputStream = new GZIPInputStream(urlConnection.getInputStream());
      else
        inputStream = urlConnection.getInputStream();
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
        getListener().onStarted(ChatStreamTask.this);
      // The whole response is parsed before any record is handled.
      JsonList el = new JsonList(new JsonInput(inputStream));
      inputStream.close();
      // Nulled so that stop and the finally block do not close it again.
      inputStream = null;
      if (el != null && el.size() > 0)
        for (int i = 0; i < el.size(); i++) {
          handleMessage(el.getRecord(i));
        }
      // A read that ends the run of failures; the next long poll starts at once.
      reconnectAttempts = 0;
      // Only the current, unstopped thread chains the next poll; a replaced thread just ends.
      if (!stopped && Thread.currentThread() == pollThread)
        start();
    } catch (JsonFormatException ex) {
      ex.printStackTrace();
      // Only parse failures caused by I/O lead to a reconnect; other format errors are reported
      // at once.
      if (!stopped && Thread.currentThread() == pollThread) {
        // A parse error not caused by I/O is reported at once. One caused by I/O goes through
        // tryReconnect and is reported with the cause's message only after the retry window
        // closes.
        if (!(ex.getCause() instanceof IOException))
          getListener().onRequestError(-100, ex.getLocalizedMessage(), false, ChatStreamTask.this);
        else if (!tryReconnect())
          getListener().onRequestError(-100, ex.getCause().getLocalizedMessage() != null ?
              ex.getCause().getLocalizedMessage() : ex.getCause().getMessage(), false, ChatStreamTask.this);
      }
    } catch (IOException ex) {
      // A plain I/O failure follows the same retry path. Its localized message is preferred, with
      // getMessage as the fallback.
      if (!stopped && Thread.currentThread() == pollThread && !tryReconnect())
        getListener().onRequestError(-100, ex.getLocalizedMessage() != null ?
            ex.getLocalizedMessage() : ex.getMessage(), false, ChatStreamTask.this);
    } finally {
      try {
        // Closes the stream when an exception left it open.
        if (inputStream != null)
          inputStream.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
