/*
 * Maps a template id string from "1" to "8" to an enum constant, and each constant builds its own
 * image template view subclass. A static map keyed by each constant's id serves lookups.
 * fromString falls back to MODAL1 when the id is missing or unknown, so callers always get a
 * usable type.
 */
package com.bravero.ymctoc.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView1;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView2;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView3;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView4;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView5;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView6;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView7;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView8;

import java.util.HashMap;
import java.util.Map;

public enum ActivityTemplateType {

    MODAL1("1") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView1(context);
        }
    },
    MODAL2("2") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView2(context);
        }
    },
    MODAL3("3") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView3(context);
        }
    },
    MODAL4("4") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView4(context);
        }
    },
    MODAL5("5") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView5(context);
        }
    },
    MODAL6("6") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView6(context);
        }
    },
    MODAL7("7") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView7(context);
        }
    },
    MODAL8("8") {
        @Override
        public ActivityImageTemplateView getTemplateView(Context context) {
            return new ActivityImageTemplateView8(context);
        }
    };

    /**
     * Enum constants are created before this static block runs, so values() already holds all
     * eight when the map is filled.
     */
    private static final Map<String, ActivityTemplateType> mapModalType = new HashMap<String, ActivityTemplateType>();

    static {
        for (ActivityTemplateType s : ActivityTemplateType.values()) {
            // The key is toString, which returns the id, so "3" finds MODAL3 while the name
            // "MODAL3" finds nothing.
            mapModalType.put(s.toString(), s);
        }
    }

    private final String mTemplateId;

    ActivityTemplateType(String templateId) {
        mTemplateId = templateId;
    }

    public static ActivityTemplateType fromString(String templateId) {
        // An empty or null id, like an unknown one such as "9", yields MODAL1.
        if (TextUtils.isEmpty(templateId)) {
            return MODAL1;
        }
        ActivityTemplateType type = mapModalType.get(templateId);
        if (type == null) {
            return MODAL1;
        }
        return type;
    }

    /**
     * Each call builds a new view instance for the given context.
     */
    public abstract ActivityImageTemplateView getTemplateView(Context context);

    /**
     * Because toString returns the id, string concatenation and logging print "1" rather than
     * MODAL1.
     */
    public String toString() {
        return mTemplateId;
    }
}
