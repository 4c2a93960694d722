/*
 * Holds process-wide static state shared between activities: converted file paths, the chosen
 * output file and its index, and counters for playback and ad pacing.
 */
package com.synovel.vivaconvert;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ConvertApplication extends Application
{

    public static int stopsongstop=0,difference,stopsongstopfinal=0;
    public static List<String> array = new ArrayList<String>();
    public static String video_name = "", video_filepath = "";
    public static String output_filepreview_name="";
    public static int videofileint=0;
    public static int totalClick;
}
