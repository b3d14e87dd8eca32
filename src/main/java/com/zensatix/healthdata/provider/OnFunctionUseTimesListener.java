/*
 * Callback that receives a list of per-function use-count entries after those counts change.
 */
package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.IFunctionUseTimesData;

import java.util.List;

public interface OnFunctionUseTimesListener {
    /**
     * 使用次数改变后回调
     * @param useTimes 使用次数列表
     */
    void onReceivedUseTimes(List<IFunctionUseTimesData> useTimes);
}
