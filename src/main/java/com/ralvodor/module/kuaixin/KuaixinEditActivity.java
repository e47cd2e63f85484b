/*
 * Hosts the kuaixin edit screen: it builds the edit view from the inflated layout, builds the
 * presenter with that view and the launch intent, then links the view back to the presenter.
 * Activity results and back presses go to the presenter, and onEvent handlers close the screen,
 * show chosen images, add a chosen video or dismiss the progress dialog. On destroy it clears the
 * contacts and content held in KuaixinManager's shared instance.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.event.ClearPublishEvent;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.ImageSelectedEvent;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.module.kuaixin.manager.KuaixinManager;
import com.ralvodor.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class KuaixinEditActivity extends FrameMvpActivity {

    public static String EXTRA_PUBLISHBEAN = "KuaixinPublishBean";

    private KuaixinEditContract.KuaixinEditPresenter presenter;
    private KuaixinEditContract.KuaixinEditView editView;

    @Override
    protected void loadLayout() {
        View rootView = getLayoutInflater().inflate(R.layout.kuaixin_edit_activity, null);
        setContentView(rootView);

        // The view must exist before the presenter, which takes it in its constructor;
        // setPresenter then closes the loop.
        editView = new KuaixinEditViewImpl(rootView);
        presenter = new KuaixinEditPresenterImpl(editView, getIntent());
        editView.setPresenter(presenter);

    }

    @Override
    protected void processBiz() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter, which decides from the request code what to do.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's contacts and content outlive this screen unless cleared here.
        KuaixinManager.getInstance().clearContacts();
        KuaixinManager.getInstance().clearContent();
    }

    public void onEvent(CloseEditEvent event) {
        finish();
    }

    public void onEvent(ImageSelectedEvent event) {
        editView.setImages(event.images);
    }

    /**
     * A null path is ignored; otherwise the file is wrapped as a video Image, its width checked,
     * and passed as a one-item list to the presenter instead of the view.
     */
    public void onEvent(VideoSelectEvent event) {
        String filePath = event.path;
        if (filePath != null) {
            Image image = new Image(filePath);
            image.isVideo = true;
            image.checkVideoWidth();
            List<Image> temp = new ArrayList<>();
            temp.add(image);
            presenter.addImages(temp);
        }
    }

    public void onEvent(ClearPublishEvent event) {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the presenter alone decides whether the
        // screen closes.
        presenter.onBackPressed();
    }
}
