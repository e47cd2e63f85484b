package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.Image;

import java.util.List;

/**
 * The kuaixin editor: a message (text and pictures or one video) sent to a class.
 */
public interface KuaixinEditContract {

    interface KuaixinEditView {
        void setPresenter(KuaixinEditPresenter presenter);

        /** The screen the views are on. */
        Context getContext();

        /** The class the message goes to. */
        void setTitle(String className);

        void setContent(String content);

        void setImages(List<Image> images);
    }

    interface KuaixinEditPresenter {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void addImages(List<Image> images);

        void removeImage(int position);

        /** Opens the text editor. */
        void editContent();

        /** Opens the picker to add pictures. */
        void pickImages();

        void send();

        void onBackPressed();
    }
}
