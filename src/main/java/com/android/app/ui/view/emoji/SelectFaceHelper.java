package com.android.app.ui.view.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：在给定的面板视图里找到 face_viewpager（ViewPager）和 msg_face_index_view
 * （页码圆点的 LinearLayout），每页一个 7 列表格，20 个表情加一个删除键。
 * 点表情回调 onFaceSelected（带图片的表情标记），点删除键回调 onFaceDeleted。
 */
public class SelectFaceHelper {

	private static final int FACES_PER_PAGE = 20;
	private static final int COLUMNS = 7;

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	private final Context context;
	private final View mFaceView;
	private final LayoutInflater inflater;
	private final List<String> mCodes;
	private final List<ImageView> mPageDots = new ArrayList<ImageView>();
	private OnFaceOprateListener mOnFaceOprateListener;

	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		this.mFaceView = toolView;
		this.inflater = LayoutInflater.from(context);
		this.mCodes = EmojiParser.getInstance(context).getEmojiCodes();
		initViewPager();
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mOnFaceOprateListener = listener;
	}

	private void initViewPager() {
		ViewPager viewPager = (ViewPager) mFaceView.findViewById(R.id.face_viewpager);
		LinearLayout indexLayout = (LinearLayout) mFaceView.findViewById(R.id.msg_face_index_view);
		int dotMargin = Math.round(4 * context.getResources().getDisplayMetrics().density);

		final List<View> pages = new ArrayList<View>();
		for (int start = 0; start < mCodes.size(); start += FACES_PER_PAGE) {
			List<String> pageCodes = mCodes.subList(start, Math.min(start + FACES_PER_PAGE, mCodes.size()));
			pages.add(createPage(pageCodes));

			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dotMargin, 0, dotMargin, 0);
			indexLayout.addView(dot, lp);
			mPageDots.add(dot);
		}
		selectDot(0);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	private void selectDot(int page) {
		for (int i = 0; i < mPageDots.size(); i++) {
			mPageDots.get(i).setImageResource(i == page ? R.drawable.icon_jw_face_index_prs
					: R.drawable.icon_jw_face_index_nor);
		}
	}

	/** A grid of the given faces followed by the delete key. */
	private View createPage(final List<String> pageCodes) {
		View page = inflater.inflate(R.layout.view_msg_face_gridview, null);
		GridView gridView = (GridView) page.findViewById(R.id.msg_face_gv);
		gridView.setNumColumns(COLUMNS);
		gridView.setAdapter(new FaceAdapter(pageCodes));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener == null) {
					return;
				}
				if (position < pageCodes.size()) {
					String tag = EmojiParser.toTag(pageCodes.get(position));
					mOnFaceOprateListener.onFaceSelected(
							ParseEmojiMsgUtil.getExpressionString(context, tag));
				} else {
					mOnFaceOprateListener.onFaceDeleted();
				}
			}
		});
		return page;
	}

	private class FaceAdapter extends BaseAdapter {
		private final List<String> codes;

		FaceAdapter(List<String> codes) {
			this.codes = codes;
		}

		@Override
		public int getCount() {
			return codes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < codes.size() ? codes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_face_item, parent, false);
			}
			ImageView faceImage = (ImageView) convertView.findViewById(R.id.face_iv);
			if (position < codes.size()) {
				faceImage.setImageResource(EmojiParser.getInstance(context).getDrawableId(codes.get(position)));
			} else {
				faceImage.setImageResource(R.drawable.face_delete_select);
			}
			return convertView;
		}
	}
}
