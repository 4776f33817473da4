package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Album list of the multi-picture picker: the device pictures grouped by folder. A folder opens
 * PickPictureActivity with its pictures; the pictures chosen there go back to the caller under
 * result code 8 with the String list "select_picture_list".
 */
public class PickPictureTotalActivity extends MyBaseActivity {

    private static final int REQUEST_PICK_PICTURE = 10;
    private static final int RESULT_PICK_PICTURE = 11;
    private static final int RESULT_SELECT_PICTURE = 8;
    private static final int COVER_SIZE = 160;

    private Context mContext;
    private ListView mListView;
    private final List<String> mAlbumNames = ObjectFactory.newArrayList();
    private final List<ArrayList<String>> mAlbumPictures = ObjectFactory.newArrayList();
    private final List<Bitmap> mAlbumCovers = ObjectFactory.newArrayList();

    @Override
    public int getRootViewId() {
        return R.layout.activity_pick_picture_total;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        mListView = (ListView) view.findViewById(R.id.pick_picture_total_list_view);
        mListView.setOnItemClickListener(onItemClickListener);
        view.findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBackColor(mContext, (RelativeLayout) view.findViewById(R.id.top_layout), (TextView) view.findViewById(R.id.add_remind_txt));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        new LoadAlbumTask().execute();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, PickPictureActivity.class);
            // A copy, since PickPictureActivity sorts the list it gets.
            intent.putStringArrayListExtra("picture_list", new ArrayList<String>(mAlbumPictures.get(position)));
            startActivityForResult(intent, REQUEST_PICK_PICTURE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_PICK_PICTURE) {
            setResult(RESULT_SELECT_PICTURE, intent);
            finish();
        }
    }

    /**
     * Reads the pictures of the media store, newest first, groups them by folder and decodes a
     * small cover (the newest picture) of each folder.
     */
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {
        private final Map<String, ArrayList<String>> albums = new LinkedHashMap<String, ArrayList<String>>();

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    String album = parent == null ? "" : parent.getAbsolutePath();
                    ArrayList<String> pictures = albums.get(album);
                    if (pictures == null) {
                        pictures = ObjectFactory.newArrayList();
                        albums.put(album, pictures);
                    }
                    pictures.add(path);
                }
            } catch (Exception e) {
                MyLog.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (ArrayList<String> pictures : albums.values()) {
                mAlbumCovers.add(decodeCover(pictures.get(0)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            for (Map.Entry<String, ArrayList<String>> album : albums.entrySet()) {
                mAlbumNames.add(new File(album.getKey()).getName());
                mAlbumPictures.add(album.getValue());
            }
            if (mAlbumNames.isEmpty()) {
                UIUtils.showToast(mContext, getString(R.string.local_picture_not_found_toast));
            }
            mListView.setAdapter(new AlbumAdapter());
        }
    }

    private static Bitmap decodeCover(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= COVER_SIZE && options.outHeight / (sampleSize * 2) >= COVER_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbumNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbumPictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pick_picture_total_list_item, parent, false);
            }
            ImageView cover = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView number = (TextView) convertView.findViewById(R.id.number_tv);
            cover.setImageBitmap(mAlbumCovers.get(position));
            name.setText(mAlbumNames.get(position));
            number.setText("(" + mAlbumPictures.get(position).size() + ")");
            return convertView;
        }
    }
}
