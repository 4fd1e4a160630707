package com.torvodor.optools;

import android.app.Application;

public class DkuiApplication extends Application {
}
