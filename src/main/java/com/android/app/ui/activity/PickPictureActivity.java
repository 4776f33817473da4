/*
 * Lets the user choose pictures from a list of paths passed in the "picture_list" extra and
 * returns the chosen paths to the caller. initView sorts the paths and binds them to a grid
 * adapter. onActivityResult either updates the send button's count and the adapter's selection, or
 * passes a result straight back. The send button copies the selected paths into the static
 * mPickedList, shows a progress dialog and queues a delayed message. MyHandler then puts that list
 * in a result intent, sets result code 11 and finishes.
 */
package com.android.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.model.SortPictureList;
import com.android.app.ui.adapter.PickPictureAdapter;
import com.jalravel.umsapp.aphone.appid113.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickPictureActivity extends BaseChatActivity {

    /**
     * Holds the activity through a weak reference, so a queued message does not keep a finished
     * activity alive; if the activity is gone, the message is dropped.
     */
    private final MyHandler myHandler = new MyHandler(this);
    private Context mContext;
    private ProgressDialog mDialog;
    private Intent mIntent;
    private int[] mMsgIDs;
    // 用来保存一份选择图片的集合
    private static List<String> mPickedList;
    /**
     * Grid positions index into this list, so it must be sorted before the adapter is built.
     */
    private List<String> mList;
    private TextView mSendPictureBtn;
    private RelativeLayout mReturnBtn;
    private GridView mGridView;
    private PickPictureAdapter mAdapter;
    private static final int SEND_PICTURE = 200;

    @Override
    public int getRootViewId() {
        return R.layout.activity_pick_picture_detail;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        mSendPictureBtn = (TextView) findViewById(R.id.pick_picture_send_btn);
        mReturnBtn = (RelativeLayout) findViewById(R.id.pick_picture_detail_return_btn);
        mGridView = (GridView) findViewById(R.id.child_grid);

        mIntent = getIntent();
        mList = mIntent.getStringArrayListExtra("picture_list");
        // Sorting is skipped when there are zero or one paths.
        if (mList.size() > 1) {
            SortPictureList comparator = new SortPictureList();
            Collections.sort(mList, comparator);
        }
        // The adapter gets this same list, so the selected positions it reports map back into
        // mList in the sorted order.
        mAdapter = new PickPictureAdapter(this, mList, mGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(onItemListener);
        mSendPictureBtn.setOnClickListener(listener);
        mReturnBtn.setOnClickListener(listener);
        setBackColor(mContext, (RelativeLayout) view.findViewById(R.id.top_layout), (TextView) view.findViewById(R.id.add_remind_txt));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 8) {
            if (data != null) {
                int[] mPath = data.getIntArrayExtra("pathArray");
                // Counts the positive entries in pathArray; for example {3, 0, 5} gives 2, and the
                // button reads sender text plus "(2/9)". When the count is zero the label stays as
                // it was, but the adapter is still refreshed.
                int num = 0;
                for (int i = 0; i < mPath.length; i++) {
                    if (mPath[i] > 0) {
                        num++;
                    }
                }
                if (num > 0)
                    mSendPictureBtn.setText(getString(R.string.sender) + "(" + num + "/9)");
                mAdapter.refresh(mPath);
            }
        } else if (resultCode == 13) {
            setResult(11, data);
            finish();
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pick_picture_send_btn:
                    // A new list is made on each press, so paths from an earlier press do not
                    // carry over.
                    mPickedList = new ArrayList<>();
                    List<Integer> tempList = mAdapter.getSelectItems();
                    for (int i = 0; i < tempList.size(); i++) {
                        mPickedList.add(mList.get(tempList.get(i)));
                        Log.i("PickPictureActivity", "Picture Path: " + mList.get(tempList.get(i)));
                    }
                    // With nothing selected, no dialog is shown and the activity stays open.
                    if (mPickedList.size() < 1) return;
                    mDialog = new ProgressDialog(PickPictureActivity.this);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setMessage(getString(R.string.sending_hint));
                    mDialog.show();
                    // The thread only queues the message. handleMessage runs on the handler's
                    // looper about 1000 ms later, after the dialog has appeared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myHandler.sendEmptyMessageDelayed(SEND_PICTURE, 1000);
                        }
                    }).start();
                    break;
                case R.id.pick_picture_detail_return_btn:
                    finish();
                    break;
            }
        }
    };

    private static class MyHandler extends Handler {
        private final WeakReference<PickPictureActivity> mActivity;

        public MyHandler(PickPictureActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PickPictureActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case SEND_PICTURE:
                        Intent resultIntent = new Intent();
                        // The static nested handler has no outer instance, so it reads the static
                        // mPickedList. The cast holds because the send button creates that list as
                        // an ArrayList.
                        resultIntent.putStringArrayListExtra("select_picture_list", (ArrayList<String>) mPickedList);
                        activity.setResult(11, resultIntent);
                        // The dialog is dismissed before finishing so it is not left attached to a
                        // closed window.
                        if (activity.mDialog != null) activity.mDialog.dismiss();
                        activity.finish();
                        break;
                }
            }
        }
    }
}
