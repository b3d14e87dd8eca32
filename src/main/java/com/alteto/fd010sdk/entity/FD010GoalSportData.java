/*
 * Goal settings entity built on IGoalSportData. The copy constructor passes steps, calorie and
 * distance to the parent and copies the standard, total time, command type and sport type through
 * setters. createDefaultGoalSportData uses sport type 0, 6000 steps, 3000 distance, 240 calorie
 * and total time 60. getBytes returns null, so this class encodes no payload.
 */
package com.alteto.fd010sdk.entity;

import com.zensatix.healthdata.entity.IGoalSportData;

public class FD010GoalSportData extends IGoalSportData {

    public FD010GoalSportData(){

    }

    public FD010GoalSportData(IGoalSportData iGoalSportBaseData){
        super(iGoalSportBaseData.getGoalSteps(),iGoalSportBaseData.getGoalCalorie(),iGoalSportBaseData.getGoalDistance());

        setGoalStandard(iGoalSportBaseData.getGoalStandard());
        setGoalTotalTime(iGoalSportBaseData.getGoalTotalTime());
        setCommandType(iGoalSportBaseData.getCommandType());
        setSportType(iGoalSportBaseData.getSportType());

    }

    public FD010GoalSportData(int stepNum, int calorie, int distance) {
        super(stepNum, calorie, distance);
    }

    public static FD010GoalSportData createDefaultGoalSportData(){
        IGoalSportData data = new IGoalSportData();
        data.setSportType(0);
        data.setGoalSteps(6000);
        data.setGoalDistance(3000);
        data.setGoalCalorie(240);
        data.setGoalTotalTime(60);
        return new FD010GoalSportData(data);
    }

    @Override
    public byte[] getBytes() {
        return null;
    }
}
