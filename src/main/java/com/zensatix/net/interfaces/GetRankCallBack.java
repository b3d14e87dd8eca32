/*
 * Receives the outcome of a rank request: the parsed entries, or a failure.
 */
package com.zensatix.net.interfaces;

import com.zensatix.net.entity.RankItemEntity;

import java.util.List;

public interface GetRankCallBack {
    void onSuccess(List<RankItemEntity> rankItemEntities);
    void onFail();
}
