/*
 * Inflates the log-on layout and fills @From fields from it with Injector. The nested classes
 * cover three cases: a field inherited from a superclass, an id the layout does not contain, and a
 * field whose type the found view cannot be assigned to.
 */
package com.bravero.ymsdk.utility.inject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * @From fields are filled from a layout, those a superclass declares too (the tab-host screens
 * keep their title bar and tabs in BaseTabhostActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    /**
     * Base declares the field that Screen inherits, for checking that superclass fields are filled
     * too.
     */
    static class Base {
        @From(R.id.logon_button)
        TextView button;
    }

    static class Screen extends Base {
        @From(R.id.logon_account_textview)
        EditText account;
        /**
         * guide_image is not in activity_logon, so this field stays null instead of failing the
         * injection.
         */
        @From(R.id.guide_image)
        View notInThisLayout;
    }

    /**
     * The view with this id is not an EditText, so the injection is expected to refuse it.
     */
    static class WrongType {
        @From(R.id.logon_button)
        EditText button;
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly inflated layout with
     * no parent.
     */
    private final View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_logon, null);

    @Test
    public void fieldsOfTheClassAndItsSuperclassesAreFilled() {
        Screen screen = new Screen();
        Injector.inject(screen, root);
        assertSame(root.findViewById(R.id.logon_account_textview), screen.account);
        assertSame(root.findViewById(R.id.logon_button), screen.button);
        // An id missing from the layout leaves its field null without an exception.
        assertNull(screen.notInThisLayout);

        Screen own = new Screen();
        // With false, only the class's own fields are filled, so the inherited button stays null.
        Injector.inject(own, root, false);
        assertSame(root.findViewById(R.id.logon_account_textview), own.account);
        assertNull(own.button);
    }

    @Test
    public void aViewOfAnotherTypeThanTheFieldIsRefused() {
        try {
            // fail() is reached only if inject returns instead of throwing IllegalStateException.
            Injector.inject(new WrongType(), root);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
