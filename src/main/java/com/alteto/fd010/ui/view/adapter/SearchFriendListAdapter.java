/*
 * Shows search results given as an array of JSON strings, each parsed on every bind for its url,
 * userid, username and gender. Rows are reused through a holder kept in the view tag, and avatars
 * load through a five-thread pool that downloads a missing file into the image folder, decodes it,
 * and posts it back to the main-thread Handler. The bitmap is set only if the ImageView's tag
 * still matches the URL. Tapping a row opens the friend detail screen with the user id and avatar
 * URL read from the same JSON.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.net.net.HttpClientHelp;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.FriendDetailActivity;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendListAdapter extends BaseAdapter {

	Context ctxt = null;
	/**
	 * Each element is one JSON object as text; getCount and getItem work on the raw strings, and
	 * parsing happens only inside getView.
	 */
	String[] listArray = null;
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
	private static final int MSG_DOWNLOAD_IMAGE = 0;
	
	public SearchFriendListAdapter(Context ctxt, String[] listArray) {
		this.ctxt = ctxt;
		this.listArray = listArray;
	}

	public void putHead(Bitmap bitmap, int position) {
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RankListItem listItem = null;
		if (convertView == null) {
			listItem = new RankListItem();
			convertView = LayoutInflater.from(ctxt).inflate(
					R.layout.list_item_layout_search_friend, null);

			listItem.avatar = (ImageView) convertView
					.findViewById(R.id.rank_item_im_avatar);
			listItem.username = (TextView) convertView
					.findViewById(R.id.rank_item_tv_username);
			listItem.gender = (TextView) convertView
					.findViewById(R.id.rank_item_tv_gender);
			listItem.arrow = (ImageView) convertView.findViewById(R.id.rank_item_iv_circle_arrow);

			convertView.setTag(listItem);
		} else {
			listItem = (RankListItem) convertView.getTag();
		}
		// If parsing or any key lookup below throws, the exception is caught at the end and the
		// rest of the binding is skipped, so the row keeps whatever a recycled view last showed.
		final String rankString = listArray[position];
		try {
			final JSONObject jsonObject = new JSONObject(rankString);
			
			// The parsed object is captured so the click handler reads userid and url at tap time;
			// a missing key then only stops that one navigation.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// 跳转到好友详情界面
					Intent intent = new Intent(ctxt, FriendDetailActivity.class);
					Bundle bundle = new Bundle();
				
					try {
						String userid = jsonObject.getString("userid");
						bundle.putString("userid", userid);
						bundle.putString("url", jsonObject.getString("url"));
						bundle.putString("select", "2");
						intent.putExtras(bundle);
						ctxt.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			
			String url = jsonObject.getString("url");
			String userid = jsonObject.getString("userid");
			
			// 头像
			listItem.avatar.setImageResource(R.drawable.my_icon_user);
			// The literal "NULL" is treated as no avatar and leaves the default icon.
			if (url != null && !url.equals("NULL")) {
				listItem.avatar.setTag(url);

				// The substring keeps the last slash, for example "/pic/x.jpg" gives "/x.jpg",
				// which is appended to the image folder path to name the cache file.
				String imageName = url.substring(url.lastIndexOf("/"));

				String filePath = FileUtils.getImgFolderPath() + imageName;

				// 查看本地文件是否存在
				display(filePath, url, listItem.avatar);

			} else {
				// 无头像地址时以userid作为标记
				if (userid != null) {
					// A user id tag cannot equal any pending avatar URL, so a late download for a
					// recycled row will not replace the default icon.
					listItem.avatar.setTag(userid);
				}
			}
				
			// 用户名
			listItem.username.setText(jsonObject.getString("username"));
			// 性别
			 listItem.gender.setText(jsonObject.getInt("gender") == 0 ? "男" : "女");
		
			listItem.arrow.setBackgroundResource(R.drawable.circle_arrow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Bound to the creating thread's Looper, normally the main thread, which is where the posted
	 * image updates must run.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_IMAGE:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Everything here except the final view update runs on a pool thread, with tag being the
	 * avatar URL that builds the download address and is later compared with the view's tag.
	 */
	private void display(final String filePath, final String tag,
			final ImageView imageView) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final File imageFile = new File(filePath);

				// The network is used only when the cached file is absent.
				if (!imageFile.exists()) {
					final String imageUrl = "https://server.example:8202"
							+ tag;

					final InputStream is = HttpClientHelp
							.getFileFromServerByHttpClient(imageUrl);
					// Ends in the same segment as filePath, so the decode below reads the file
					// just written.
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
				// A null bitmap means the file is absent or undecodable, and the row keeps the
				// default icon.
				final Bitmap bitmap = FileUtils.getLocalImage(filePath);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Skips the update if the view was rebound to another result while the
							// task ran.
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
		return listArray.length;
	}

	public Object getItem(int item) {
		return listArray[item];
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * Caches the row's child views once per inflated row.
	 */
	public final class RankListItem {
		public ImageView avatar;
		public TextView username;
		public TextView gender;
		public ImageView arrow;
	}
}
