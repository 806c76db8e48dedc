/*
 * Sends one form-encoded POST to an account-scoped URL and hands the parsed JSON reply to a
 * callback. run does all its work on the calling thread. It encodes the params, opens the
 * connection with auth and gzip headers, writes the body, and reads the whole reply as one JSON
 * record. It then chooses onSuccess or onFailure from the record's Status field. Parse and I/O
 * failures are reported to the callback as well.
 */
package com.belnetra.chat.net;

import com.belnetra.chat.model.AccountConfig;
import com.belnetra.chat.model.json.JsonFormatException;
import com.belnetra.chat.model.json.JsonInput;
import com.belnetra.chat.model.json.JsonRecord;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PostRequestTask implements Runnable {

  /**
   * Milliseconds for both connect and read; zero or negative means 30000.
   */
  private final int timeout;
  private final AccountConfig config;
  private final String userAgent;
  private final String path;
  private final Map<String, Object> params;
  /**
   * May be null, in which case the request is still sent and its outcome dropped.
   */
  private final ResponseCallback callback;

  public PostRequestTask(int timeout, AccountConfig config, String userAgent, String path, Map<String, Object> params, ResponseCallback callback) {
    this.timeout = timeout;
    this.config = config;
    this.userAgent = userAgent;
    this.path = path;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void run() {
    String urlStr = NetUtils.buildUrl(config.getServerUrl(), config.getAccountId(), path);
    JsonRecord resp = null;
    try {
      StringBuilder postData = new StringBuilder();
      // Each pair becomes key=value& with both sides URL-encoded. For example, {q: "a b"} gives
      // "q=a+b&", trailing & included. Values must be non-null, since toString is called on each.
      if(params!=null && params.size()>0) {
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
          String param = iterator.next();
          String value = params.get(param).toString();
          postData.append(URLEncoder.encode(param, "UTF-8"));
          postData.append("=").append(URLEncoder.encode(value, "UTF-8"));
          postData.append("&");
        }
      }
      // Create a URL for the desired page
      URL url = new URL(urlStr);
      InputStream in = null;
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(timeout > 0 ? timeout : 30000);
      urlConnection.setReadTimeout(timeout > 0 ? timeout : 30000);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("User-Agent", userAgent != null ? userAgent : NetUtils.getUserAgent());
      urlConnection.setRequestProperty("Accept-Encoding", "gzip"); // Request compression
      urlConnection.setRequestProperty("Authorization", NetUtils.authHeader(config.getAccessKey())); // Set auth header
      // The body is written and closed before the reply headers are read, and reading them is what
      // completes the request.
      OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
      wr.write(postData.toString());
      wr.flush();
      wr.close();
      if( "gzip".equals(urlConnection.getHeaderField("Content-Encoding")) )
        in = new GZIPInputStream(urlConnection.getInputStream());
      else
        in = urlConnection.getInputStream();
      resp = new JsonRecord(new JsonInput(in));
      in.close();
      if(callback!=null) {
        // Any Status other than exactly "success" is a failure. Code defaults to -1 when absent,
        // and the full record is passed along.
        if ("success".equals(resp.getString("Status"))) {
          callback.onSuccess(resp);
        } else {
          callback.onFailure(resp.optInt("Code", -1), resp.getString("Message"), resp);
        }
      }
    } catch(JsonFormatException ex) {
      // A reply that cannot be parsed maps to code -102, with no record.
      if(callback!=null)
        callback.onFailure(-102, "Response from server was not understood", null);
    } catch (IOException ex) {
      if(callback!=null)
        callback.onIoError(ex);
    }
  }
}
