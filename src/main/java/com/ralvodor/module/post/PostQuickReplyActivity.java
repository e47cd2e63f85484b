/*
 * Sends a quick reply to a story, using the story id from the launching intent, and returns the
 * saved reply to the caller as an activity result. submitReply builds an image-size string from
 * the selected images, substitutes a fallback text for empty content and posts through
 * StoryReplyApi. A successful parsed response goes to onReplySent, while network errors go to
 * onSendFailed.
 */
package com.ralvodor.module.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.bean.community.PostReplyBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;

public class PostQuickReplyActivity extends QuickReplyActivity {
    StoryReplyApi postApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after the base onCreate; submitReply sends nothing while this is null.
        postApi = new StoryReplyApi();
    }

    @Override
    protected void submitReply(String content, String address) {
        StringBuilder sb = new StringBuilder();
        // Each image adds its width, an x, its height and a comma; checkImageWidth runs first, so
        // the fields are read after it.
        for (Image img : selectImgList) {
            img.checkImageWidth();
            sb.append(img.width).append("x").append(img.height).append(",");
        }
        String imgSize = "";
        if (sb.length() > 0) {
            // Drops the trailing comma; images of 640x480 and 100x200 give "640x480,100x200", and
            // no images leave an empty string.
            imgSize = sb.substring(0, sb.length() - 1);
        }
        // Empty content is replaced with the chatreply_emptyimg string, so the request always
        // carries non-empty text.
        this.replyContent = TextUtils.isEmpty(content) ? getString(R.string.chatreply_emptyimg) : content;
        LogUtil.info(currentPageName, "进行回复,size=" + imgSize);
        if (postApi != null) {
            // Without the extra the id defaults to -1, and the request is still sent with that
            // value.
            long storyId = getIntent().getLongExtra("INTENT_STORY_ID", -1L);

            postApi.saveReply(storyId, replyContent, address, imgSize, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    PostReplyBean footprintReplyResult = JsonUtil.fromJson(responseString, PostReplyBean.class);
                    // A missing or unsuccessful response calls onSendFailed.
                    if (footprintReplyResult != null && footprintReplyResult.isSuccess()) {
                        onReplySent(footprintReplyResult.data);
                    } else {
                        onSendFailed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    onSendFailed();
                }
            });
        }
    }

    private void onReplySent(PostReply reply) {
        ToastUtil.show(getBaseContext(), getString(R.string.chatreply_tip));
        Intent intent = new Intent();
        intent.putExtra("ReplyData", reply);
        // When any image is selected, a fixed marker is appended to the text handed back to the
        // caller.
        if (selectImgList.size() > 0) {
            intent.putExtra("replyContent", replyContent + "[图片]");
        } else {
            intent.putExtra("replyContent", replyContent);
        }
        // Clears the text and the image selection only after they have been copied into the result
        // intent.
        replyContent = null;
        selectImgList.clear();
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish so the closing transition uses the bottom slide animations.
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
    }
}
