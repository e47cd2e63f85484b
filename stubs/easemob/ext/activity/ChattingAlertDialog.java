// Stand-in for the chat SDK extension's ChattingAlertDialog: a screen asking to confirm the text
// of extra "msg"; OK ends it with RESULT_OK, the cancel button (extra "cancel") or back without.
package easemob.ext.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChattingAlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView msg = new TextView(this);
        msg.setId(android.R.id.message);
        msg.setText(getIntent().getStringExtra("msg"));
        root.addView(msg);
        root.addView(button(android.R.id.button1, android.R.string.ok, RESULT_OK));
        if (getIntent().getBooleanExtra("cancel", false)) {
            root.addView(button(android.R.id.button2, android.R.string.cancel, RESULT_CANCELED));
        }
        setContentView(root);
    }

    private Button button(int id, int text, final int result) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(result);
                finish();
            }
        });
        return b;
    }
}
