/*
 * Shows the report panel for the current video: the user picks one of five reasons, may add text,
 * confirms in a dialog, and SubmitReportTask posts the report in the background. The five check
 * boxes act as a single choice through selectCheckBox, which records the chosen index in
 * selectedReason. The panel has two pages; onResume resets to the first with nothing chosen, and a
 * reply whose status reads true switches to the second. The close and back images and the hardware
 * back key all close the panel through LiveActivity.
 */
package app.livechat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.livechat.util.AppConfig;
import app.livechat.util.AppLog;

import tracking.ClickTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import tw.com.velmedor.sdk.R;

// 檢舉窗格
public class ReportFragment extends Fragment implements View.OnClickListener {
    public String tag = ReportFragment.class.getSimpleName();
    // UI
    public View rootView = null;
    /**
     * page1 is shown on resume; page2 replaces it after a report comes back with status true.
     */
    public ViewGroup page1, page2;

    /**
     * Fixed at five slots, filled in bindViews; the index of each box is the reason id sent with
     * the report.
     */
    public CheckBox[] checkBoxes = new CheckBox[5];
    public ImageView backButton;
    public EditText editText;

    /**
     * Index of the last clicked box as text, for example "2" for the third box; onResume does not
     * reset it, so onClick checks that a box is actually checked before using it.
     */
    public String selectedReason = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(tag, "onCreateView");
        // The layout is inflated once and reused; a kept view is first detached from its old
        // parent, since a view may have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_lorrevo_report, container, false);
        }
        bindViews();

        return rootView;
    }

    /**
     * Makes the boxes a single choice: every box other than the clicked one is unchecked, and the
     * clicked box's index is stored.
     */
    private void selectCheckBox(View view) {
        for (int i = 0; i < checkBoxes.length; i++) {
            CheckBox checkBox = checkBoxes[i];
            if (checkBox != view) {
                checkBox.setChecked(false);
            } else {
                selectedReason = i + "";
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to this fragment starts a fresh report on the first page with no box checked
        // and an empty text field.
        page1.setVisibility(View.VISIBLE);
        page2.setVisibility(View.GONE);

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(false);
        }
        editText.setText("");

    }

    @Override
    public void onClick(View v) {
        ClickTracker.onClickStart(v);
        try {
            // Apply opens the confirm dialog only when at least one box is checked; with none
            // checked the click does nothing.
            if (v.getId() == R.id.text_apply) {
                int count = 0;

                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        count++;

                    }
                }

                if (count > 0) {
                    confirmReport(AppConfig.videoId, selectedReason, editText.getText().toString());

                }
            } else {
                // The other views bound to this listener, the close and back images, both close
                // the panel.
                LiveActivity.getInstance().closeReport();
            }

        } finally {
            ClickTracker.onClickEnd();
        }
    }

    public void bindViews() {

        page1 = rootView.findViewById(R.id.layout_page1);
        page2 = rootView.findViewById(R.id.layout_page2);
        rootView.findViewById(R.id.text_apply).setOnClickListener(this);
        rootView.findViewById(R.id.img_report_close).setOnClickListener(this);
        backButton = rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // The array order fixes the reason ids: checkBox1 is sent as 0 and so on up to checkBox5
        // as 4.
        checkBoxes[0] = rootView.findViewById(R.id.checkBox1);

        checkBoxes[1] = rootView.findViewById(R.id.checkBox2);

        checkBoxes[2] = rootView.findViewById(R.id.checkBox3);

        checkBoxes[3] = rootView.findViewById(R.id.checkBox4);
        checkBoxes[4] = rootView.findViewById(R.id.checkBox5);

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setOnClickListener(view -> {
                ClickTracker.onClickStart(view);
                try {
                    selectCheckBox(view);
                } finally {
                    ClickTracker.onClickEnd();
                }
            });
        }
        editText = rootView.findViewById(R.id.edittext);

        // The root view takes focus so the key listener below receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((view, keyCode, keyEvent) -> {
            //keyevent back press control
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is handled as a click on the back image, which closes the panel through
                // onClick.
                backButton.performClick();
                return true;
            }
            return false;       // keycode not handled here
        });

    }

    public final void confirmReport(String vid_id, String reason_id, String body) {
        // The dialog cannot be dismissed by back or outside taps, so the user must answer; yes
        // submits and both answers dismiss it.
        new AlertDialog.Builder(this.getActivity())
                .setMessage(R.string.report_word)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> submitReport(vid_id, reason_id, body, dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void submitReport(String vid_id, String reason_id, String body, DialogInterface dialog, int which) {

        // The task starts before the dialog is dismissed; the request runs in the background
        // either way.
        new SubmitReportTask(this.getActivity(), vid_id, reason_id, body).execute();
        dialog.dismiss();
    }

    /**
     * status and message start empty and are filled from the server reply; message becomes the
     * request_failed text on any exception.
     */
    public class SubmitReportTask extends AsyncTask<String, Void, String> {
        public String status = "";
        public String message = "";
        public JSONObject reportObj;
        public Activity activity;
        public String vid_id;
        public String reason_id;
        public String body;

        public SubmitReportTask(Activity activity, String vid_id, String reason_id, String body) {
            this.activity = activity;
            this.vid_id = vid_id;
            this.reason_id = reason_id;
            this.body = body;
        }

        @Override
        public void onPostExecute(String o) {
            // status is read as text, so only a value reading exactly true moves to the second
            // page; any other value keeps the form shown.
            if (status.equals("true")) {
                page1.setVisibility(View.GONE);
                page2.setVisibility(View.VISIBLE);
            }
            // This toast always shows. If the request failed before message was read, it says
            // the server could not be reached.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public String doInBackground(String... strings) {

            try {
                HttpClient client = new DefaultHttpClient();
                // POSTs vid_id, report_id and report_body as UTF-8 form fields to the report store
                // path appended to AppConfig.apiUrl.
                HttpPost httpPost = new HttpPost(AppConfig.apiUrl + getString(R.string.api_app_report_store));
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("vid_id", vid_id));
                nameValuePairs.add(new BasicNameValuePair("report_id", reason_id));
                nameValuePairs.add(new BasicNameValuePair("report_body", body));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                AppLog.debug(tag, nameValuePairs.toString());

                // Execute HTTP Post Request
                HttpResponse response = client.execute(httpPost);
                String res = EntityUtils.toString(response.getEntity(), "UTF-8");

                AppLog.debug("ReportStoreApi:", res);
                reportObj = new JSONObject(res);

                // Both fields are read with getString, so a reply lacking either one goes to the
                // catch below.
                status = reportObj.getString("status");
                message = reportObj.getString("message");

            } catch (Exception e) {
                AppLog.debug("HttpPost error", e.toString());
                message = activity.getString(R.string.request_failed);
            }

            // Results reach onPostExecute through the status and message fields, not through this
            // return value.
            return null;
        }
    }

}
