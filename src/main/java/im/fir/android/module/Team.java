/*
 * Empty ActiveAndroid Model subclass with no table annotation and no columns.
 */
package im.fir.android.module;

import com.activeandroid.Model;

public class Team extends Model {
}
