/*
 * Starts the manifest's launcher activity on a fresh install with native graphics at 360 by 640
 * dp. It prints the toolbar, the list spinner entries, the visible rows and the empty view, and
 * saves the window to a PNG. Finally it checks the seeded lists, the six seeded repeats and the
 * visible empty view.
 */
package com.zensavik.todolistsimpletask;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensavik.todolistsimpletask.bean.MyList;
import com.zensavik.todolistsimpletask.bean.Repeat;
import com.zensavik.todolistsimpletask.todolist.MainActivity;
import com.zensavik.todolistsimpletask.utility.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app as Android does: the manifest's launcher activity. Prints what the screen shows
 * and saves it as target/main-screen.png (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchMainScreenTest {

    @Test
    public void first_start_seeds_lists_and_repeats_and_shows_the_empty_list() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the launcher entry, so the test fails if anything but MainActivity
        // is the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(MainActivity.class, launcher);
        // setup takes the activity through create, start, resume and visible, and idle then runs
        // the work it posted.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.idle();

        Spinner spinner = (Spinner) activity.findViewById(R.id.sp_task_list);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_events);
        System.out.println("Toolbar: " + text(activity.findViewById(R.id.toolbar)));
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            MyList list = (MyList) spinner.getItemAtPosition(i);
            // Entries are written as Title (count), joined by a bar with spaces; for example
            // Default (0) becomes Default once the final assertion strips every (0), so any
            // nonzero count would make it fail.
            entries.append(i == 0 ? "" : " | ").append(list.getTitle()).append(" (").append(list.getCount()).append(")");
        }
        System.out.println("Spinner: " + entries);
        // getChildCount covers only the rows that are laid out, which is what the screen shows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String row = text(rows.getChildAt(i)).trim();
            if (row.length() > 0) {
                System.out.println("Row: " + row);
            }
        }
        TextView empty = (TextView) activity.findViewById(R.id.txt_empty);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("Empty view: " + empty.getText());
        }
        File png = new File("target/main-screen.png");
        save(activity.getWindow().getDecorView(), png);
        System.out.println("Screen saved: " + png.getAbsolutePath());

        assertEquals("All lists | Default | Personal | Shopping | Wishlist | Finished | New list",
                entries.toString().replaceAll(" \\(0\\)", ""));
        ArrayList<Repeat> repeats = new DatabaseHandler(context).getAllRepeat();
        // Exactly six repeats are seeded, and the last one, index 5, is the other repeat.
        assertEquals(6, repeats.size());
        assertEquals(context.getString(R.string.rep_other), repeats.get(5).getTitle());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Collects visible text depth-first: a TextView gives its text plus two spaces, a group joins
     * its children's text, and a hidden view gives nothing for its whole subtree.
     */
    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(text(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void save(View root, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix; a zero width
        // or height would make createBitmap throw, and the quality 100 has no effect on lossless
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
