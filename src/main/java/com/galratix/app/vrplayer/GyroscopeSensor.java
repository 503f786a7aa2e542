/*
 * Listens to the device's default gyroscope and keeps the latest three-axis angular velocity in an
 * array that callers can poll. start and stop register and unregister the listener at game rate;
 * between those calls the array keeps its last values, or zeros before the first event.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroscopeSensor implements SensorEventListener
{
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private float[] mAngularVelocity = new float[3];

    public GyroscopeSensor(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void start() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public float[] getAngularVelocity() {
        // Returns the live array rather than a copy, so sensor callbacks can change its values
        // while a caller is reading them.
        return mAngularVelocity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only gyroscope events are copied; the three values are the rotation rates around the x,
        // y and z axes.
        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            for (int i = 0; i < 3; i++) {
                mAngularVelocity[i] = event.values[i];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
