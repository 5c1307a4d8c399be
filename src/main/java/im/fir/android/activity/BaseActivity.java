/*
 * Base for these activities. onCreate sets the layout a subclass names, binds its annotated views
 * with ButterKnife, and, when the layout has a tool_bar view, makes it the action bar with Up and
 * home shown. AccountActivity and AppActivity call super.onCreate first, so views and toolbar
 * exist before their own setup runs.
 */
package im.fir.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import im.fir.android.R;

public abstract class BaseActivity extends ActionBarActivity {

    private Toolbar toolbar;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        // Must follow setContentView so that the views it looks up already exist.
        ButterKnife.inject(this);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            //Add tool_bar
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Needs a layout with a tool_bar view, since toolbar stays null otherwise.
     */
    protected void setNavigationIconRes(int iconRes){
        toolbar.setNavigationIcon(iconRes);
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    public void generatePalette(Bitmap bt, Palette.PaletteAsyncListener listener) {
        // Palette computes the colors from the bitmap off the calling thread and reports them to
        // listener.
        Palette.generateAsync(bt,listener);
    }
}
