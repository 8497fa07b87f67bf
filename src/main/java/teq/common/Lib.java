/*
 * Static helpers used by the other classes: millimetre-to-pixel conversion, a plain OK alert,
 * lazily created random and number-format objects, a check that some activity handles an intent
 * action, debug logging under one tag, and image decoding downsampled to fit a pixel-area limit.
 */
package teq.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class Lib
{
    /**
     * Gates only the single-argument Log; the overload taking an exception always logs.
     */
    public static boolean EnableLog = true;
    private static Random random = null;
    private static DecimalFormat intFormat;

    public static int PixelFromMm(Context context, float mm)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density * 160 gives nominal dots per inch; density 2.0 gives 320 dpi, 12.8 px per mm, so
        // 5 mm rounds to 64 px.
        float dpi = metrics.density * 160;
        float ratio = dpi / 25; //pixel per mm (there is 25mm in one inch)
        int pixel = Math.round(ratio * mm);
        return pixel;
    }

    public static void Alert(Context context, String text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setPositiveButton("OK", null);
        builder.show();
    }


    /**
     * Returns 0..max-1 from one generator created on first use; max must be positive, since
     * nextInt throws otherwise.
     */
    public static int Random(int max)
    {
        if(random == null)
            random = new Random();
        return random.nextInt(max);
    }

    public static String FormatInt(int value)
    {
        // The grouping pattern renders 1234567 as 1,234,567, using the default locale's separator.
        if (intFormat == null)
            intFormat = new DecimalFormat("###,###,###,###");
        return intFormat.format(value);
    }

    public static boolean IsIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the bare action with the default category.
        return list.size() > 0;
    }

    public static void Log(String message)
    {
        if (EnableLog)
        {
            Log.d("teq", message);
        }
    }

    public static void Log(String message, Exception ex)
    {
        Log.d("teq", message, ex);
    }

    public static Bitmap LoadBitmap(String imagePath, int maxArea)
    {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions, not pixels, so the area can be checked
        // before allocating.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if ((options.outHeight * options.outWidth) > maxArea)
        {
            // Sample doubles until the reduced area fits: 4000x3000 with maxArea 1,000,000 gives
            // 2000x1500 (3,000,000), then 1000x750 (750,000), so sample is 4.
            int sample = 2;
            while ((options.outHeight / sample) * (options.outWidth / sample) > maxArea)
            {
                sample *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sample;

            bitmap = BitmapFactory.decodeFile(imagePath, options2);
        }
        else
            bitmap = BitmapFactory.decodeFile(imagePath);

        return bitmap;
    }


}
