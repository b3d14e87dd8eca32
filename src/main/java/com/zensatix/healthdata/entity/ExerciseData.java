/*
 * Sport record that adds an exercise kind code, with constants 1 to 3 for fast, slow and static;
 * the setter stores any int and returns this.
 */
package com.zensatix.healthdata.entity;

public class ExerciseData extends SportData {
    /**快速运动*/
    public static final int EXERCISE_TYPE_FAST = 1;
    /**慢速运动*/
    public static final int EXERCISE_TYPE_SLOW = 2;
    /**静态运动*/
    public static final int EXERCISE_TYPE_STATIC = 3;

    private int exerciseType;

    public int getExerciseType() {
        return exerciseType;
    }

    public ExerciseData setExerciseType(int exerciseType) {
        this.exerciseType = exerciseType;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());
        // Appends the kind after the parent's text and ends the line, e.g. ", ExerciseType: 2" for
        // a slow exercise.
        stringBuilder.append(", ExerciseType: " + exerciseType).append("\n");
        return stringBuilder.toString();
    }
}
