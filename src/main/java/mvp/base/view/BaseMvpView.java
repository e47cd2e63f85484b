package mvp.base.view;

import android.content.Context;
import android.view.View;

/**
 * A view of the MVP screens built around one root view (itemView).
 */
public class BaseMvpView {

    public final View itemView;

    public BaseMvpView(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
