/*
 * Timer task that closes the splash activity it was given when the timer fires; if none was set by
 * then, running does nothing.
 */
package com.ralneza.carwashconnector;

import java.util.TimerTask;

class CloseSplashTask extends TimerTask
{
    SplashActivity splashActivity = null;
    public void setSplashActivity(SplashActivity splashActivity)
    {
        this.splashActivity = splashActivity;
    }

    public void run()
    {
        if (this.splashActivity != null)
        {
            this.splashActivity.close();
        }
    }
}
