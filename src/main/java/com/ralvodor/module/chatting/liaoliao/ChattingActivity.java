/*
 * Base chat screen whose subclass supplies the ChatModel and ChatBehavior. The base activity's
 * hooks set the layout, build ChatView and the adapter, attach clicks, and then in processBiz read
 * the intent and start a ChatPresenter. The presenter calls back into showMessages and chatView to
 * draw rows and the title, while row items call onImageClick and onMessageLongClick. Buttons and
 * activity results lead to presenter calls: send text, copy a picked image into a file and send
 * it, open the chat chosen for a forward, or reload. onDestroy stops the presenter so its listener
 * is removed.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.homepage.conversation.manager.ConversationInitializer;
import com.ralvodor.module.chatting.liaoliao.contract.ChatBehavior;
import com.ralvodor.module.chatting.liaoliao.contract.ChatModel;
import com.ralvodor.module.chatting.menu.bean.ChatMenuItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerAdapter;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The chat screen with one user: extras "userId" (else "intent_imid") the chat account,
 * "targetid" the member, "showName", "intent_mtype", "forward_msg_id" a message to forward
 * to the user on opening, and a shared page's text to send ("shareContent", else the share data's
 * contentString, else "extUrl"). The app's subclass gives the model and the behavior.
 */
public abstract class ChattingActivity extends FrameBaseActivity {
    /**
     * Request codes matched in onActivityResult to tell which result has arrived.
     */
    private static final int REQUEST_FORWARD = 1116;
    private static final int REQUEST_IMAGE = 1117;

    /**
     * Created in processBiz, so it is null before that; onDestroy checks for this.
     */
    protected ChatPresenter presenter;
    protected ChatView chatView;
    protected TreeRecyclerAdapter adapter;

    public abstract ChatModel injectModel();

    public abstract ChatBehavior injectBehavior();

    /** The views of the chat screen. */
    public class ChatView {
        final TextView title = findViewById(R.id.title_bar_center_text);
        final RecyclerView list = findViewById(R.id.rv_messages);
        final EditText input = findViewById(R.id.et_input);
        final View gagTip = findViewById(R.id.tv_gag_tip);
        final LinearLayout menu = findViewById(R.id.ly_menu);

        public void showGagTip() {
            gagTip.setVisibility(View.VISIBLE);
        }

        public void hideGagTip() {
            gagTip.setVisibility(View.GONE);
        }

        public void setTitleName(String name) {
            title.setText(name);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatting);
    }

    @Override
    protected void findViewById() {
        chatView = new ChatView();
        adapter = new TreeRecyclerAdapter();
        chatView.list.setLayoutManager(new LinearLayoutManager(this));
        chatView.list.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        // Each of the five views gets this activity as its click listener and is made visible;
        // onClick then dispatches by id.
        for (int id : new int[]{R.id.navi_bar_leftbtn, R.id.title_bar_right, R.id.title_bar_center_text, R.id.btn_send, R.id.btn_image}) {
            findViewById(id).setOnClickListener(this);
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        // "userId" wins; "intent_imid" is used only when it is empty.
        String imid = intent.getStringExtra("userId");
        if (TextUtils.isEmpty(imid)) {
            imid = intent.getStringExtra("intent_imid");
        }
        // Until the presenter shows a user, the title is "showName" or, without it, the raw
        // account id.
        chatView.setTitleName(TextUtils.isEmpty(intent.getStringExtra("showName")) ? imid : intent.getStringExtra("showName"));
        presenter = new ChatPresenter(this, injectModel(), injectBehavior(), imid,
                intent.getStringExtra("targetid"), intent.getStringExtra("intent_mtype"));
        presenter.start();
        // The menu comes from the model after start(). Only items with isShow true become buttons,
        // and a tap calls the item's listener.
        for (final ChatMenuItem item : presenter.model().getMenuItems()) {
            if (item.isShow()) {
                Button button = new Button(this);
                button.setText(item.getName());
                button.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.getListener().onItemClick();
                    }
                });
                chatView.menu.addView(button);
            }
        }
        // A forward passed in the intent is sent once, at opening, through the presenter's checks.
        if (!TextUtils.isEmpty(intent.getStringExtra("forward_msg_id"))) {
            presenter.forward(intent.getStringExtra("forward_msg_id"));
        }
        String shared = intent.getStringExtra("shareContent");
        // The shared text is "shareContent", else the share map's "contentString" when the map
        // exists, else "extUrl". Example: no "shareContent" and a map without "contentString"
        // gives null, and "extUrl" is not read. The text is only put into the input, not sent.
        Map<?, ?> share = (Map<?, ?>) intent.getSerializableExtra(AppConstants.SHARED_CONFIG_VALUE);
        if (TextUtils.isEmpty(shared)) {
            shared = share != null ? (String) share.get("contentString") : intent.getStringExtra("extUrl");
        }
        chatView.input.setText(shared);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_bar_leftbtn) {
            finish();
        } else if (id == R.id.title_bar_right) {
            // The current title text is passed as the user name. The avatar may still be null if
            // no user has been shown.
            presenter.behavior.openChatMore(presenter.getTargetId(), presenter.getImid(), presenter.type,
                    chatView.title.getText().toString(), presenter.avatar);
        } else if (id == R.id.title_bar_center_text) {
            presenter.behavior.openUserInfo(presenter.getTargetId(), presenter.getImid(), chatView.title.getText().toString(),
                    presenter.avatar, presenter.type);
        } else if (id == R.id.btn_send) {
            // The text is trimmed before sending, and the input is cleared only on success, so
            // blocked or failed text stays editable.
            if (presenter.sendText(chatView.input.getText().toString().trim())) {
                chatView.input.setText("");
            }
        } else if (id == R.id.btn_image) {
            // Any app that returns image content can answer; the result comes back as
            // REQUEST_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The copy goes into the directory from ConversationInitializer.init, named by the
            // current time in milliseconds.
            File file = new File(ConversationInitializer.init(this), "img_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop. The streams are
                // closed by try-with-resources before the catch block runs.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                presenter.sendImage(file);
            } catch (Exception e) {
                // Any failure of the copy or the send call removes the partial file and shows the
                // send-failed toast.
                file.delete();
                ToastUtil.show(this, R.string.chat_send_fail);
            }
        } else if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && data != null) {
            // the chosen user's chat, which sends the forwarded message on opening
            IntentHelper.prepareChatIntent(this, data);
            startActivity(data);
        } else if (resultCode == 5001) {
            presenter.load();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }

    void showMessages(List<TreeItem> items) {
        adapter.setItems(items);
        // Scrolls to the last row; Math.max keeps the position at 0 for an empty list.
        chatView.list.scrollToPosition(Math.max(0, items.size() - 1));
    }

    public void onImageClick(EMMessage message) {
        presenter.showImages(message);
    }

    /** Offers to forward the message. */
    public void onMessageLongClick(final EMMessage message) {
        // The one-item dialog passes any choice to the behavior's forward handling.
        DialogUtil.showListDialog(this, null, new String[]{getString(R.string.chat_forward)}, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.behavior.forward(message);
            }
        });
    }
}
