/*
 * Gives subclasses two action-list dialogs for a reply: one listing the chatdetail_reply,
 * chatdetail_copy, delete and pop_jubao strings, and a shorter one without delete. Every item tap
 * in either dialog checks login before acting.
 */
package com.ralvodor.module.post;

import android.content.Context;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.view.dialog.ActionListDialog;

import java.util.ArrayList;

/**
 * 评论列表基类
 */

public abstract class BaseRepliesActivity extends ModuleBaseActivity{

  protected void showOwnReplyMenu(PostReply reply) {
    ActionListDialog dialog = new ActionListDialog(this);
    ArrayList<String> list = new ArrayList<>();
    list.add(getString(R.string.chatdetail_reply));
    list.add(getString(R.string.chatdetail_copy));
    list.add(getString(R.string.delete));
    list.add(getString(R.string.pop_jubao));
    dialog.setItems(list);
    // Positions follow the order the strings were added: 0 chatdetail_reply, 1 chatdetail_copy, 2
    // delete, 3 pop_jubao.
    dialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
      @Override
      public void onItemClick(View itemView, int position) {
        Context context = itemView.getContext();
        // A user id of zero or less is treated as signed out, so any tap opens login with argument
        // 1 instead of running the chosen action.
        if (LoginHelper.getUserId() <= 0) {
          LoginHelper.startLogin(context, 1);
        } else {
          switch (position) {
            case 0:

              break;
            case 1:

              break;
            case 2:

              break;
            case 3:

              break;
          }
        }
      }
    });
    dialog.show();
  }

  protected void showReplyMenu(PostReply reply) {
    ActionListDialog dialog = new ActionListDialog(this);
    ArrayList<String> list = new ArrayList<>();
    list.add(getString(R.string.chatdetail_reply));
    list.add(getString(R.string.chatdetail_copy));
    list.add(getString(R.string.pop_jubao));
    dialog.setItems(list);
    // Without the delete entry, position 2 here is pop_jubao, not delete as in showOwnReplyMenu,
    // so the two switches must keep their own index mapping.
    dialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
      @Override
      public void onItemClick(View itemView, int position) {
        Context context = itemView.getContext();
        if (LoginHelper.getUserId() <= 0) {
          LoginHelper.startLogin(context, 1);
        } else {
          switch (position) {
            case 0:

              break;
            case 1:
              break;
            case 2:
              break;
          }
        }
      }
    });
    dialog.show();
  }
}
