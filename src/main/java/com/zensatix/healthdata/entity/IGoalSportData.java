/*
 * Holds one sport goal as plain mutable fields: step, calorie and distance targets, a total time,
 * a sport type code, the measure the goal is judged by, and a command direction. Each value is
 * read and written through its own getter and setter. toString prints only the four numeric
 * targets for logging.
 */
package com.zensatix.healthdata.entity;

/**
 * @ClassName: IGoalSportData
 * @Description: 运动目标基类
 */

public class IGoalSportData {
    /**
     * Starts as TypeSend until setCommandType replaces it, and is reached only through
     * getCommandType and setCommandType.
     */
    private CommandType gommandType = CommandType.TypeSend;
    /**
     * Codes meant for sportType; setSportType stores any int without comparing it to these.
     */
    public static final int TYPE_STEP = 0;
    public static final int TYPE_RUN_SLOW = 1;
    public static final int TYPE_RUN_FAST = 2;
    public enum GoalStandard {Time, Distance, Other}
    /**
     * A new goal is measured by distance unless setGoalStandard changes it.
     */
    private GoalStandard goalStandard = GoalStandard.Distance;
    /**
     * Package-private, so code in the same package can read and write these directly as well as
     * through the accessors.
     */
    int goalSteps, goalCalorie , goalDistance;
    /**
     * 运动时间
     */
    int goalTotalTime;
    int sportType;

    public IGoalSportData() {
    }

    /**
     * Sets only the three targets, so goalTotalTime and sportType stay 0 and the standard stays
     * Distance.
     */
    public IGoalSportData(int goalSteps, int goalCalorie, int goalDistance) {
        this.goalSteps = goalSteps;
        this.goalCalorie = goalCalorie;
        this.goalDistance = goalDistance;
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public void setGoalCalorie(int goalCalorie) {
        this.goalCalorie = goalCalorie;
    }

    public int getGoalCalorie() {
        return goalCalorie;
    }

    public void setGoalDistance(int goalDistance) {
        this.goalDistance = goalDistance;
    }

    public int getGoalDistance() {
        return goalDistance;
    }

    public int getGoalTotalTime() {
        return goalTotalTime;
    }

    public void setGoalTotalTime(int goalTotalTime) {
        this.goalTotalTime = goalTotalTime;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public GoalStandard getGoalStandard() {
        return goalStandard;
    }

    public void setGoalStandard(GoalStandard goalStandard) {
        this.goalStandard = goalStandard;
    }

    public CommandType getCommandType() {
        return gommandType;
    }

    public void setCommandType(CommandType commandType) {
        this.gommandType = commandType;
    }

    /**
     * Leaves out sportType, the goal standard and the command type, so two goals can print alike
     * yet differ in those.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GoalSport--")
                .append("mGoalSteps:").append(goalSteps)
                .append(", mGoalDistance:").append(goalDistance)
                .append(", mGoalTotalTime:").append(goalTotalTime)
                .append(", mGoalCalorie:").append(goalCalorie);
        return stringBuilder.toString();
    }

    public byte[] getBytes() {
        return null;
    }

}
