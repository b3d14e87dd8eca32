/*
 * One ranking row: a like count, whether the current user has liked it, the rank, how many times
 * the target was reached, the step record, an avatar url, and the user's id and name. It has no
 * constructor logic and no parsing, so every field is filled through its setter and otherwise
 * stays 0, false or null.
 */
package com.zensatix.net.entity;

/**
 * 排行榜的一项
 */
public class RankItemEntity {

	private int count;// 点赞数
	private boolean flag;// 我是否已赞
	private int rank;// 名次，0 为未上榜
	private int reacheds;// 达标次数
	private int record;// 步数
	private String url;// 头像地址
	private String userid;
	private String username;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getReacheds() {
		return reacheds;
	}

	public void setReacheds(int reacheds) {
		this.reacheds = reacheds;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
