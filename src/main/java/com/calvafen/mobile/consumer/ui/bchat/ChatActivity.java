/*
 * Runs a text chat between the visitor and an operator. onCreate splits the link's key into
 * account id and access key and calls startChat, whose reply supplies the ChatID; the send and end
 * posts and the stream URL all use that ID. Each post runs on its own thread through send(), and
 * the stream reports on its own thread, so callback code that touches views goes through
 * runOnUiThread. chatId and ended are shared between those threads and the UI thread; once ended
 * is true, no more messages go out and the connection notices are ignored.
 */
package com.calvafen.mobile.consumer.ui.bchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetra.chat.model.AccountConfig;
import com.belnetra.chat.model.ChatMessage;
import com.belnetra.chat.model.ChatSession;
import com.belnetra.chat.model.ChatSettings;
import com.belnetra.chat.model.PersonType;
import com.belnetra.chat.model.json.JsonRecord;
import com.belnetra.chat.net.ChatChannel;
import com.belnetra.chat.net.ChatConnectionListener;
import com.belnetra.chat.net.ChatStreamTask;
import com.belnetra.chat.net.NetUtils;
import com.belnetra.chat.net.PostRequestTask;
import com.belnetra.chat.net.RequestSender;
import com.belnetra.chat.net.ResponseCallback;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The live operator chat that the belnetra link opens. The link's path is the chat API key,
 * "accountId:accessKey". The chat is started, written to and ended with form posts on the chat
 * server (the backend URL + "chat"), and read from its long-polled stream, whose records come back
 * through the ChatConnectionListener callbacks on the stream's thread.
 */
public class ChatActivity extends AbstractStyledActivity implements ChatConnectionListener, RequestSender {
    /**
     * The key is prefixed with the package; it holds the raw "accountId:accessKey" path.
     */
    private static final String EXTRA_PATH = withPackagePrefix("BCHAT_PATH");
    // The stream's read timeout and reconnect window; longer than the server's long-poll wait.
    private static final int TIMEOUT_SECONDS = 60;

    private AccountConfig account;
    /**
     * The stream task gets this session, whose timeout matches the one above.
     */
    private final ChatSession session = new ChatSession(TIMEOUT_SECONDS);
    /**
     * Null until the start reply arrives; onDestroy and onClosed check it before stopping the
     * stream.
     */
    private ChatStreamTask stream;
    /**
     * Volatile because it is written on a post's thread and read on the UI thread.
     */
    private volatile String chatId;
    /**
     * Set by onClosed or onDestroy; after that the send button stays disabled and no end is posted
     * again.
     */
    private volatile boolean ended;
    /**
     * Stays -1 until onVisitorUpdate sets it; until then onTyping shows typing from any person id
     * other than -1.
     */
    private long visitorPersonId = -1;

    private ArrayAdapter<ChatMessage> adapter;
    private TextView status;
    private EditText input;
    private View send;

    public static Intent createIntent(Context context, String path) {
        return new Intent(context, ChatActivity.class).putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bchat);
        status = (TextView) findViewById(R.id.bchat_status);
        input = (EditText) findViewById(R.id.bchat_input);
        send = findViewById(R.id.bchat_send);
        // Each row has two lines: text1 holds the sender and time, text2 the text; the visitor's
        // lines align to END and everyone else's to START.
        adapter = new ArrayAdapter<ChatMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ChatMessage message = getItem(position);
                int gravity = message.getPersonType() == PersonType.Visitor ? Gravity.END : Gravity.START;
                TextView sender = (TextView) row.findViewById(android.R.id.text1);
                TextView text = (TextView) row.findViewById(android.R.id.text2);
                // With no created time the row shows only the name; otherwise it shows the name
                // followed by " · 10:42", in the device's 12- or 24-hour format.
                sender.setText(message.getCreated() == null ? message.getName()
                        : message.getName() + " · " + DateFormat.getTimeFormat(getContext()).format(message.getCreated()));
                text.setText(message.getText());
                sender.setGravity(gravity);
                text.setGravity(gravity);
                return row;
            }
        };
        ((ListView) findViewById(R.id.bchat_messages)).setAdapter(adapter);
        send.setOnClickListener(v -> sendMessage());
        findViewById(R.id.bchat_end).setOnClickListener(v -> endChat());

        // A missing extra becomes an empty string, so indexOf and substring still work on it.
        String apiKey = getIntent().getStringExtra(EXTRA_PATH) == null ? "" : getIntent().getStringExtra(EXTRA_PATH);
        // The key is split at the first colon: "abc:de:f" gives account "abc" and key "de:f", and
        // with no colon the whole string is the account id and the key is empty.
        int colon = apiKey.indexOf(':');
        account = new AccountConfig(ApiClient.getBaseUrl() + "chat",
                colon < 0 ? apiKey : apiKey.substring(0, colon), colon < 0 ? "" : apiKey.substring(colon + 1));
        startChat();
    }

    @Override
    protected String getScreenName() {
        return "LIVE_CHAT";
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the chat, so the operator is not left waiting.
        if (!ended && chatId != null) {
            // Posted with no callback, since nothing is left to act on the reply.
            send("visitor/" + chatId + "/end", null, null);
        }
        // Set before the stream stops, so stream callbacks fired during the stop show no status; a
        // start reply that arrives later sees ended and posts the end itself.
        ended = true;
        if (stream != null) {
            stream.stop();
        }
        super.onDestroy();
    }

    private void startChat() {
        // Input stays off until the start reply supplies the chatId that sending needs.
        setInputEnabled(false);
        status.setText(R.string.bchat_connecting);
        Map<String, Object> params = new HashMap<>();
        Optional<CustomerProfileModel> profile = CalvaFenApplication.getInstance().getCustomerProfile();
        // The profile Optional itself may be null, so it is checked first; with no profile or no
        // first name the guest string is sent as the name.
        params.put("Name", profile != null && profile.isPresent() && profile.get().getFirstName().isPresent()
                ? profile.get().getFirstName().get() : getString(R.string.bchat_guest));
        if (profile != null && profile.isPresent() && profile.get().getEmail() != null) {
            params.put("Email", profile.get().getEmail());
        }
        send("visitor/start", params, new Reply() {
            @Override
            public void onSuccess(JsonRecord response) {
                // Stored before the ended check, because the end path below needs the ID.
                chatId = response.getString("ChatID");
                if (ended) {
                    // The screen closed while the chat was starting.
                    send("visitor/" + chatId + "/end", null, null);
                    return;
                }
                String url = NetUtils.buildUrl(account.getServerUrl(), account.getAccountId(), "visitor/" + chatId + "/stream");
                // Shares the session defined above, whose timeout is TIMEOUT_SECONDS.
                stream = new ChatStreamTask(url, new ChatSettings(account, 0), session, ChatActivity.this);
                // The reply may come on the post's thread, so enabling is posted to the UI thread.
                runOnUiThread(() -> setInputEnabled(true));
            }
        });
    }

    private void sendMessage() {
        final String text = input.getText().toString().trim();
        // Whitespace-only text does nothing, as does anything sent before the start reply or after
        // the chat ended.
        if (text.isEmpty() || chatId == null || ended) {
            return;
        }
        // The line shows once the stream brings it back; a failed send puts it back in the input.
        input.setText("");
        // Disabled until the reply arrives so that one line is not posted twice; it is re-enabled
        // only if the chat hasn't ended meanwhile.
        send.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("Text", text);
        send("visitor/" + chatId + "/send", params, new Reply() {
            @Override
            public void onSuccess(JsonRecord response) {
                runOnUiThread(() -> send.setEnabled(!ended));
            }

            @Override
            void onError(String reason) {
                super.onError(reason);
                runOnUiThread(() -> {
                    // Replaces whatever is in the input with the failed line, so the visitor can
                    // resend it.
                    input.setText(text);
                    send.setEnabled(!ended);
                });
            }
        });
    }

    private void endChat() {
        // With no chat or an ended one, the screen just closes; if the start reply comes later, it
        // sees ended from onDestroy and posts the end.
        if (chatId == null || ended) {
            finish();
            return;
        }
        // On success, onClosed marks the chat ended and stops the stream, but the screen stays
        // open with the ended status.
        send("visitor/" + chatId + "/end", null, new Reply() {
            @Override
            public void onSuccess(JsonRecord response) {
                onClosed();
            }
        });
    }

    private void setInputEnabled(boolean enabled) {
        input.setEnabled(enabled);
        send.setEnabled(enabled);
    }

    private void showStatus(final String text) {
        // Null text and a finishing screen show nothing.
        if (text != null && !isFinishing()) {
            runOnUiThread(() -> status.setText(text));
        }
    }

    @Override
    public void send(String path, Map<String, Object> params, ResponseCallback cb) {
        // Each request gets a new thread, so posts don't block the UI thread.
        new Thread(new PostRequestTask(0, account, NetUtils.getUserAgent(), path, params, cb)).start();
    }

    @Override
    public void onMessagesLoaded(long serverTime, final JsonRecord j) {
        // The adapter's count at add time becomes the line id, giving 0, 1, 2… in arrival order;
        // both are read on the UI thread.
        runOnUiThread(() -> adapter.add(new Line(adapter.getCount(), j)));
    }

    @Override
    public void onVisitorUpdate(long serverTime, JsonRecord j) {
        // Remembered so the visitor's own typing is not shown back to them.
        visitorPersonId = j.getLong("PersonID");
    }

    @Override
    public void onOperatorUpdate(long serverTime, JsonRecord j) {
        showStatus(getString(R.string.bchat_operator, j.optString("Name", "")));
    }

    @Override
    public void onTyping(long personId, JsonRecord j) {
        if (personId != visitorPersonId) {
            showStatus(getString(R.string.bchat_typing, j.optString("Name", "")));
        }
    }

    @Override
    public void onClosed() {
        // Set first, so stream notices that arrive afterwards no longer change the status.
        ended = true;
        if (stream != null) {
            stream.stop();
        }
        runOnUiThread(() -> {
            setInputEnabled(false);
            status.setText(R.string.bchat_ended);
        });
    }

    @Override
    public void onStarted(ChatChannel caller) {
        // Once the chat has ended, connection notices are ignored.
        if (!ended) {
            showStatus(getString(R.string.bchat_connected));
        }
    }

    @Override
    public void onReconnected(ChatChannel caller) {
        // A reconnect shows the same status as the first connection.
        onStarted(caller);
    }

    @Override
    public void onStopped(ChatChannel caller) {
        if (!ended) {
            showStatus(getString(R.string.bchat_reconnecting));
        }
    }

    @Override
    public void onRequestError(int errorCode, String msg, boolean willRetry, ChatChannel caller) {
        // Shown whether or not the stream will retry.
        showStatus(getString(R.string.bchat_error, msg));
    }

    @Override
    public void onFailed(ChatChannel caller) {
        // No reason is given, and the input stays off because the chat can't continue here.
        showStatus(getString(R.string.bchat_error, ""));
        runOnUiThread(() -> setInputEnabled(false));
    }

    @Override
    public void onException(Exception ex, ChatChannel caller) {
        // A null localized message is formatted as "null".
        showStatus(getString(R.string.bchat_error, ex.getLocalizedMessage()));
    }

    @Override
    public void onStatusText(String text, ChatChannel caller) {
        showStatus(text);
    }

    @Override
    public void onMessage(String text) {
        showStatus(text);
    }

    @Override
    public void onResponse(JsonRecord j) {
        showStatus(j.getString("Message"));
    }

    @Override
    public void onUpdate(JsonRecord j) {
        showStatus(j.getString("Text"));
    }

    /** A line of the chat read from a stream record. */
    private static class Line extends ChatMessage {
        /**
         * The id is the line's list position at the time it was added.
         */
        Line(long id, JsonRecord j) {
            super(id, j);
        }
    }

    /** Server failures and I/O errors show in the status line. */
    private abstract class Reply implements ResponseCallback {
        /**
         * The default just shows the reason; sendMessage's reply also puts the text back.
         */
        void onError(String reason) {
            showStatus(getString(R.string.bchat_error, reason));
        }

        @Override
        public void onFailure(int code, String reason, JsonRecord response) {
            // Only the reason is shown; the code and the response body are not.
            onError(reason);
        }

        @Override
        public void onIoError(IOException ioEx) {
            // I/O errors show the exception's localized message.
            onError(ioEx.getLocalizedMessage());
        }
    }
}
