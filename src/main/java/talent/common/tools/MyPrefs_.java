/*
 * Gives typed access to the private SharedPreferences file "MyPrefs". Each reader method binds one
 * key to its default, and the value comes back when the key has never been written. edit() returns
 * an editor over the same file whose methods chain back to it, so several values can be set and
 * then saved together. Keys are the method names spelled exactly, so renaming a key or the file
 * name "MyPrefs" leaves values stored earlier unreachable.
 */
package talent.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_
    extends SharedPreferencesHelper
{


    /**
     * MODE_PRIVATE keeps the file readable only by this app. Every instance built from any Context
     * opens the same named file, so all of them see the same values.
     */
    public MyPrefs_(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    /**
     * A fresh editor is made on each call. Its puts touch the stored file only when the
     * EditorHelper chain is applied.
     */
    public MyPrefsEditor_ edit() {
        return new MyPrefsEditor_(getSharedPreferences());
    }

    /**
     * The flags in this class are stored as the strings "TRUE" or "FALSE", not booleans, so
     * callers must compare the text.
     */
    public StringPrefField DisenableBloodSP() {
        return stringField("DisenableBloodSP", "FALSE");
    }

    /**
     * Default 2 selects the middle background. SetBackground.setBack maps only 1, 2 and 3 and
     * ignores any other value.
     */
    public IntPrefField backgroundcolor() {
        return intField("backgroundcolor", 2);
    }

    public StringPrefField callpush() {
        return stringField("callpush", "TRUE");
    }

    public IntPrefField currentTemp() {
        return intField("currentTemp", 0);
    }

    public StringPrefField deviceaddr() {
        // The default "00:00" is a placeholder text, not a full device address.
        return stringField("deviceaddr", "00:00");
    }

    public StringPrefField devicename() {
        return stringField("devicename", "DEFAULT_NAME");
    }

    /**
     * Holds a JSON array of package names written by AppActivity. The empty default makes Gson
     * return null on read, which callers must handle.
     */
    public StringPrefField filterApp() {
        return stringField("filterApp", "");
    }

    public StringPrefField goal() {
        return stringField("goal", "FALSE");
    }

    public IntPrefField highTemp() {
        return intField("highTemp", 0);
    }

    public StringPrefField login() {
        return stringField("login", "FALSE");
    }

    public StringPrefField loginName() {
        return stringField("loginName", "");
    }

    public StringPrefField loginPhone() {
        return stringField("loginPhone", "MOMOM");
    }

    public StringPrefField loginpassword() {
        return stringField("loginpassword", "");
    }

    public IntPrefField lowTemp() {
        return intField("lowTemp", 0);
    }

    public StringPrefField messagepush() {
        return stringField("messagepush", "TRUE");
    }

    public IntPrefField modelType() {
        return intField("modelType", 0);
    }

    public StringPrefField nickName() {
        return stringField("nickName", "MOMON");
    }

    public StringPrefField personCache() {
        return stringField("personCache", "FALSE");
    }

    public IntPrefField tagSteps() {
        // tagSteps and targetstep are separate keys, although both default to 5000.
        return intField("tagSteps", 5000);
    }

    public IntPrefField targetstep() {
        return intField("targetstep", 5000);
    }

    public StringPrefField textpush() {
        return stringField("textpush", "FALSE");
    }

    /**
     * Each editor method returns a field that writes one key and hands back this editor, so calls
     * such as login().put(...).loginName().put(...) can chain.
     */
    public static final class MyPrefsEditor_
        extends EditorHelper<MyPrefsEditor_>
    {


        /**
         * Package-private, so outside code can only reach an editor through edit().
         */
        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<MyPrefsEditor_> DisenableBloodSP() {
            return stringField("DisenableBloodSP");
        }

        public IntPrefEditorField<MyPrefsEditor_> backgroundcolor() {
            return intField("backgroundcolor");
        }

        public StringPrefEditorField<MyPrefsEditor_> callpush() {
            return stringField("callpush");
        }

        public IntPrefEditorField<MyPrefsEditor_> currentTemp() {
            return intField("currentTemp");
        }

        public StringPrefEditorField<MyPrefsEditor_> deviceaddr() {
            return stringField("deviceaddr");
        }

        public StringPrefEditorField<MyPrefsEditor_> devicename() {
            return stringField("devicename");
        }

        public StringPrefEditorField<MyPrefsEditor_> filterApp() {
            return stringField("filterApp");
        }

        public StringPrefEditorField<MyPrefsEditor_> goal() {
            return stringField("goal");
        }

        public IntPrefEditorField<MyPrefsEditor_> highTemp() {
            return intField("highTemp");
        }

        public StringPrefEditorField<MyPrefsEditor_> login() {
            return stringField("login");
        }

        public StringPrefEditorField<MyPrefsEditor_> loginName() {
            return stringField("loginName");
        }

        public StringPrefEditorField<MyPrefsEditor_> loginPhone() {
            return stringField("loginPhone");
        }

        public StringPrefEditorField<MyPrefsEditor_> loginpassword() {
            return stringField("loginpassword");
        }

        public IntPrefEditorField<MyPrefsEditor_> lowTemp() {
            return intField("lowTemp");
        }

        public StringPrefEditorField<MyPrefsEditor_> messagepush() {
            return stringField("messagepush");
        }

        public IntPrefEditorField<MyPrefsEditor_> modelType() {
            return intField("modelType");
        }

        public StringPrefEditorField<MyPrefsEditor_> nickName() {
            return stringField("nickName");
        }

        public StringPrefEditorField<MyPrefsEditor_> personCache() {
            return stringField("personCache");
        }

        public IntPrefEditorField<MyPrefsEditor_> tagSteps() {
            return intField("tagSteps");
        }

        public IntPrefEditorField<MyPrefsEditor_> targetstep() {
            return intField("targetstep");
        }

        public StringPrefEditorField<MyPrefsEditor_> textpush() {
            return stringField("textpush");
        }

    }

}
