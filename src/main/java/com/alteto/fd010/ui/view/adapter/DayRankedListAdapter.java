/*
 * Binds a list of ranking entries to rows that show avatar, name, step record, rank and a like
 * checkbox. Inflated rows are reused through a holder object kept in each row's tag. Avatars load
 * off the main thread: a missing image file is first downloaded into the shared image folder, then
 * decoded and posted back through the main-thread Handler. That Handler applies the image only if
 * the ImageView's tag still names the same URL. Tapping a row opens the friend detail screen, and
 * tapping the checkbox sends a like or unlike request whose result updates both the checkbox and
 * the backing entity.
 */
package com.alteto.fd010.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.HttpClientHelp;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.FriendDetailActivity;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DayRankedListAdapter extends BaseAdapter {

	Context ctxt = null;
	/**
	 * Backing data, held by reference and not copied; entries are read by position in getView and
	 * replaced in place after a like request succeeds.
	 */
	List<RankItemEntity> list = null;
	private static final String TAG = "DayRankedListAdapter";
	private static final int MSG_DOWNLOAD_IMAGE = 0;
	/**
	 * Runs up to five avatar downloads and decodes at once, and further requests wait in the
	 * pool's queue, so a fast scroll can queue many tasks for rows already recycled.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

	public DayRankedListAdapter(Context ctxt, List<RankItemEntity> list) {
		this.ctxt = ctxt;
		this.list = list;
	}

	public void putHead(Bitmap bitmap, int position) {
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RankListItem listItem = null;
		// A null convertView means a fresh row: inflate it once and cache its child views in a
		// holder stored as the tag, so reused rows skip the findViewById lookups.
		if (convertView == null) {
			listItem = new RankListItem();
			convertView = LayoutInflater.from(ctxt).inflate(
					R.layout.list_item_layout_moments_rank, null);
			listItem.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rank_item_rl);

			listItem.avatar = (ImageView) convertView
					.findViewById(R.id.rank_item_im_avatar);
			listItem.username = (TextView) convertView
					.findViewById(R.id.rank_item_tv_username);
			listItem.steps = (TextView) convertView
					.findViewById(R.id.rank_item_tv_steps);
			listItem.rank = (TextView) convertView
					.findViewById(R.id.rank_item_tv_rank);
			listItem.like_button = (CheckBox) convertView
					.findViewById(R.id.rank_item_im_like_button);

			convertView.setTag(listItem);
		} else {
			listItem = (RankListItem) convertView.getTag();
		}

		// Each value the click listeners need is captured as a final local here, because the row
		// view may be rebound to another position before the click happens.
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
		// The literal string "NULL" is handled the same as a missing URL, so the row keeps the
		// default icon set just above.
		if (url != null && !url.equals("NULL")) {
			// The tag records which URL this ImageView is now waiting for, and display compares it
			// before applying a decoded bitmap, so a late result for a recycled row is dropped.
			listItem.avatar.setTag(url);
			// 文件名
			String imageName = url.substring(url.lastIndexOf("/"));

			// For example, a URL of "/upload/head/abc.jpg" gives "/abc.jpg", since the substring
			// keeps the last slash, and the image folder path plus that name is where the file is
			// cached.
			String filePath = FileUtils.getImgFolderPath() + imageName;

			// 查看本地文件是否存在
			display(filePath, url, listItem.avatar);

		} else {
			// 无头像地址时以userid作为标记
			if (userid != null) {
				// A user id as the tag never equals any avatar URL, so a download still running
				// for this view's earlier row will not overwrite the default icon.
				listItem.avatar.setTag(userid);
			}
		}

		// 用户名
		listItem.username.setText(entity.getUsername());

		// 步数
		String step = ctxt.getResources().getString(
				R.string.moments_rank_item_step);
		// The step and rank labels come from format strings in resources, with the entity's value
		// filled into the placeholder.
		listItem.steps.setText(String.format(step, entity.getRecord()));

		// 排名
		String rank = ctxt.getResources().getString(
				R.string.moments_rank_item_rank);
		listItem.rank.setText(String.format(rank, entity.getRank()));

		// 是否点赞
		boolean flag = entity.isFlag();
		// The count is shown as the checkbox text, and the like listener later parses this text
		// back to an int to add or subtract one.
		listItem.like_button.setText(entity.getCount() + "");
		listItem.like_button.setChecked(flag);

		// 修改图标的左边图片
		if (flag) {
			// A liked entry shows circle_like and an unliked one shows circle_like_p, and the like
			// listener swaps the same two drawables after a successful request.
			listItem.like_button.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.circle_like, 0, 0, 0);
		} else {
			listItem.like_button.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.circle_like_p, 0, 0, 0);
		}
		// A new listener is set on every bind so it always holds the entity and position of the
		// row currently shown.
		listItem.like_button.setOnClickListener(new LikeOnClickListener(entity,
				position));

		return convertView;
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the adapter,
	 * normally the main thread, where it runs both the posted image updates and the delayed
	 * re-enable of the like button.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_IMAGE:
				DayRankedListAdapter.this.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Runs entirely on a pool thread except for the final UI update; tag is the avatar URL, used
	 * both to build the download address and to check that the ImageView has not been reused
	 * meanwhile.
	 */
	private void display(final String filePath, final String tag,
			final ImageView imageView) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final File imageFile = new File(filePath);

				// The download happens only when no cached file exists, so each avatar is fetched
				// once and later binds read it from disk.
				if (!imageFile.exists()) {
					final String imageUrl = "https://server.example:8202"
							+ tag;

					Log.i(TAG, "imageUrl = " + imageUrl);

					final InputStream is = HttpClientHelp
							.getFileFromServerByHttpClient(imageUrl);
					// This path ends with the same last segment as the URL, so it matches the
					// filePath that is decoded below.
					String filepath = FileUtils.getImgFolderPath()
							+ imageUrl.substring(imageUrl.lastIndexOf("/"));
					Log.i(TAG, "filepath = " + filepath);

					if (is != null) {
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(filepath);
							byte[] b = new byte[2048];
							int len;
							// Copies the response in 2048-byte chunks until read returns -1 at end
							// of stream.
							while ((len = is.read(b)) != -1) {
								fos.write(b, 0, len);// 写入硬盘
							}

							mHandler.obtainMessage(MSG_DOWNLOAD_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i(TAG, "下载出错");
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
				// Decoding runs whether the file was already cached or has just been written; if
				// it is still missing or unreadable the result is null and the default icon stays.
				final Bitmap bitmap = FileUtils.getLocalImage(filePath);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked on the main thread at apply time, since the row may have
							// been rebound to another user while the task ran.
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
	 * View holder kept in each row's tag so reused rows skip the child lookups.
	 */
	public final class RankListItem {
		public RelativeLayout relativeLayout;
		public ImageView avatar;
		public TextView username;
		public TextView steps;
		public TextView rank;
		public CheckBox like_button;
	}

	/**
	 * 点赞监听器
	 */
	class LikeOnClickListener implements View.OnClickListener {

		private final RankItemEntity entity;
		private final int position;

		/**
		 * 构造器
		 * 
		 * @param entity
		 * @param position
		 */
		public LikeOnClickListener(RankItemEntity entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		/**
		 * 根据是否选中提交点赞或取消点赞
		 */
		@Override
		public void onClick(View v) {
			String token = XUserManage.getToken(BandApplication.getAppContext());
			String friendid = entity.getUserid();
			// Clickability is turned off while a request is pending and comes back either when the
			// server answers or five seconds later, whichever happens first.
			final CheckBox buttonView = (CheckBox) v;
			// 设置按钮为不可点击
			buttonView.setClickable(false);

			// 延迟5秒钟 让按钮可点击
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonView.setClickable(true);
				}
			}, 5000);

			// 判断按钮是否选中
			if (buttonView.isChecked()) {
				// 选中为点赞
				HttpManager.submitLikeButton(token, "1", friendid,
						new HttpAsynTask.HttpResultListener() {

							// By the time onClick runs, the CheckBox has already toggled itself,
							// so the checked branch is a new like and the other branch is an
							// unlike.
							@Override
							public void onResult(BaseHttpRespone httpBaseRespone) {
								buttonView.setClickable(true);
								// A null response means failure. The checkbox is then set back
								// while the count and icon stay unchanged.
								if (httpBaseRespone != null) {
									// 修改点赞图标
									buttonView.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.circle_like, 0, 0, 0);
									// 改变数量
									buttonView
											.setText((Integer.parseInt((String) buttonView
													.getText()) + 1) + "");

									entity.setFlag(true);
									entity.setCount(Integer
											.parseInt(buttonView.getText()
													.toString()));
									// The entity was changed in place, and writing it back to the
									// same position keeps the list consistent for the next
									// getView, which redraws from entity fields rather than from
									// the button.
									list.set(position, entity);

									Log.i(TAG, "点赞成功！");

								} else {
									buttonView.setChecked(false);
									Log.e(TAG, "点赞失败！");
								}
							}
						});
			} else {
				// 取消点赞
				HttpManager.submitLikeButton(token, "0", friendid,
						new HttpAsynTask.HttpResultListener() {

							@Override
							public void onResult(BaseHttpRespone httpBaseRespone) {
								buttonView.setClickable(true);
								if (httpBaseRespone != null) {
									// 修改点赞图标
									buttonView.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.circle_like_p, 0, 0, 0);
									// 改变数量
									buttonView
											.setText((Integer.parseInt((String) buttonView
													.getText()) - 1) + "");

									entity.setFlag(false);
									entity.setCount(Integer
											.parseInt(buttonView.getText()
													.toString()));
									list.set(position, entity);

									Log.i(TAG, "取消点赞！");

								} else {
									// Failure restores the checked state that held before the
									// click, so the box again matches the unchanged count and
									// icon.
									buttonView.setChecked(true);
									Log.e(TAG, "取消赞失败！");
								}
							}
						});
			}
		}
	}

}
