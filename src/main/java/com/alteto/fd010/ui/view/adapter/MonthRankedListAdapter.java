/*
 * Binds a list of ranking entries to rows that show avatar, name, step record, rank and a reached
 * count, reusing inflated rows through a holder kept in each row's tag. Avatars follow the same
 * path as the other ranking list: a pool thread downloads a missing file into the image folder,
 * decodes it, and posts the rounded bitmap to the main-thread Handler. The bitmap is applied only
 * while the ImageView's tag still holds the requested URL. Tapping a row opens the friend detail
 * screen; the checkbox gets only a background icon and no listener.
 */
package com.alteto.fd010.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.net.HttpClientHelp;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.FriendDetailActivity;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MonthRankedListAdapter extends BaseAdapter {

	Context ctxt = null;
	List<RankItemEntity> list = null;
	/**
	 * Up to five avatar tasks run at once and later ones queue.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

	public MonthRankedListAdapter(Context ctxt, List<RankItemEntity> list) {
		this.ctxt = ctxt;
		this.list = list;
	}

	public void putHead(Bitmap bitmap, int position) {
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RankListItem listItem = null;
		// A fresh row is inflated once and its child views are cached in the holder tag, so reused
		// rows skip the lookups.
		if (convertView == null) {
			listItem = new RankListItem();
			convertView = LayoutInflater.from(ctxt).inflate(
					R.layout.list_item_layout_moments_week_rank, null);

			listItem.avatar = (ImageView) convertView
					.findViewById(R.id.rank_item_im_avatar);
			listItem.username = (TextView) convertView
					.findViewById(R.id.rank_item_tv_username);
			listItem.steps = (TextView) convertView
					.findViewById(R.id.rank_item_tv_steps);
			listItem.rank = (TextView) convertView
					.findViewById(R.id.rank_item_tv_rank);
			listItem.reacheds = (TextView) convertView
					.findViewById(R.id.rank_item_tv_reacheds);
			listItem.like_button = (CheckBox) convertView
					.findViewById(R.id.rank_item_im_like_button);

			convertView.setTag(listItem);
		} else {
			listItem = (RankListItem) convertView.getTag();
		}

		// Values used by the row's click listener are captured as final locals because the view
		// may be rebound before the click.
		final RankItemEntity entity = list.get(position);
		final String url = entity.getUrl();
		final String userid = entity.getUserid();

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到好友详情界面
				Intent intent = new Intent(ctxt, FriendDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putString("url", url);
				bundle.putString("select", "2");
				intent.putExtras(bundle);
				ctxt.startActivity(intent);
			}
		});

		// 头像
		listItem.avatar.setImageResource(R.drawable.my_icon_user);
		// The literal "NULL" counts as no avatar, leaving the default icon.
		if (url != null && !url.equals("NULL")) {
			listItem.avatar.setTag(url);
			// 文件名
			String imageName = url.substring(url.lastIndexOf("/"));

			String filePath = FileUtils.getImgFolderPath() + imageName;

			// 查看本地文件是否存在
			display(filePath, url, listItem.avatar);

		} else {
			// 无头像地址时以userid作为标记
			if (userid != null) {
				// With no URL the tag becomes the user id, which no pending download's URL can
				// equal, so a late bitmap for an earlier row is ignored.
				listItem.avatar.setTag(userid);
			}
		}

		// 用户名
		listItem.username.setText(entity.getUsername());

		// 步数
		String step = ctxt.getResources().getString(
				R.string.moments_rank_item_step);
		listItem.steps.setText(String.format(step, entity.getRecord()));

		// 排名
		String rank = ctxt.getResources().getString(
				R.string.moments_rank_item_rank);
		listItem.rank.setText(String.format(rank, entity.getRank()));

		// 达标次数
		String reached = ctxt.getResources().getString(
				R.string.moments_rank_item_reached);
		// Fills the reached count into its resource format string, the same way the step and rank
		// labels are built.
		listItem.reacheds.setText(String.format(reached, entity.getReacheds()));

		listItem.like_button.setBackgroundResource(R.drawable.my__icon_target);

		return convertView;
	}

	/**
	 * Bound to the creating thread's Looper, normally the main thread, so posted Runnables can
	 * touch views; every message it handles, whatever its code, refreshes the whole list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MonthRankedListAdapter.this.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the file existence check, the download and the decode run on the pool thread; the view
	 * update is posted back to the Handler.
	 */
	private void display(final String filePath, final String tag,
			final ImageView imageView) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final File imageFile = new File(filePath);

				// A file already in the image folder skips the network, so each avatar is
				// downloaded at most once while that file is kept.
				if (!imageFile.exists()) {
					final String imageUrl = "https://server.example:8202"
							+ tag;

					final InputStream is = HttpClientHelp
							.getFileFromServerByHttpClient(imageUrl);
					// Built from the same last path segment as filePath, so the downloaded bytes
					// land where the decode below reads them.
					String filepath = FileUtils.getImgFolderPath()
							+ imageUrl.substring(imageUrl.lastIndexOf("/"));

					if (is != null) {
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(filepath);
							byte[] b = new byte[2048];
							int len;
							while ((len = is.read(b)) != -1) {
								fos.write(b, 0, len);// 写入硬盘
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (fos != null) {
									fos.close();
								}
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Null when the file is absent or cannot be decoded, in which case the default
				// icon stays.
				final Bitmap bitmap = FileUtils.getLocalImage(filePath);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The tag comparison drops results for rows that were recycled to
							// another user while the task ran.
							if (tag != null && tag.equals(imageView.getTag())) {
								int borderColor = ctxt
										.getResources()
										.getColor(
												R.color.moments_title_head_list_border);
								imageView
										.setImageBitmap(ImageUtils
												.getRoundedCornerBitmap(bitmap,
														borderColor));
							}
						}
					});
				}
			}
		});
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int item) {
		return list.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * Holds the row's child views so they are found only once per inflated row.
	 */
	public final class RankListItem {
		public ImageView avatar;
		public TextView username;
		public TextView steps;
		public TextView rank;
		public TextView reacheds;
		public CheckBox like_button;
	}
}
