/*
 * Exercises small pieces of the unnamed package one at a time, each wired to hand-made fakes or
 * real framework objects under Robolectric. Every test drives its piece through the calls the
 * framework would make, then checks what reached the fake or what state changed. The emoji test
 * swaps a process-wide static instance and always restores it to null, so the fake cannot leak
 * into other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.Canvas;
import android.os.Parcel;
import android.text.Spannable;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void screenInsetsComeBackThroughTheirCreator() {
        // The four ints go in in order, and the assertions below show the creator reads top from
        // the second and bottom from the fourth.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeInt(2);
        parcel.writeInt(3);
        parcel.writeInt(4);
        // Rewinding to position 0 is needed before reading; otherwise the creator would start
        // reading past the written data.
        parcel.setDataPosition(0);
        ScreenInsets insets = ScreenInsets.CREATOR.createFromParcel(parcel);
        Parcel copy = Parcel.obtain();
        insets.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        ScreenInsets back = ScreenInsets.CREATOR.createFromParcel(copy);
        // The two objects are separate instances, so this passes only if equality compares field
        // values.
        assertEquals(insets, back);
        assertEquals(2, back.top);
        assertEquals(4, back.bottom);
        assertEquals(3, ScreenInsets.CREATOR.newArray(3).length);
    }

    /**
     * The fake reports whatever load state the test sets. It records each processed range as a
     * "start-end" string and keeps every registered watcher.
     */
    static class Emoji extends EmojiManager {
        int state;
        final List<String> processed = new ArrayList<>();
        final List<EditTextSpanWatcher> callbacks = new ArrayList<>();

        @Override public int getLoadState() { return state; }
        @Override public void process(int start, int end, Spannable text) { processed.add(start + "-" + end); }
        @Override public void registerInitCallback(EditTextSpanWatcher watcher) { callbacks.add(watcher); }
    }

    @Test
    public void emojiWatcherProcessesInsertedTextOrWaitsForLoading() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        Emoji emoji = new Emoji();
        // Setting the static instance routes the watcher to the fake. The finally block puts back
        // null whatever the test outcome.
        EmojiManager.instance = emoji;
        try {
            EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
            editText.setText("hello world");
            emoji.state = 1;
            // With state 1, inserting 3 characters at 10 is processed as 10-13 (start to start
            // plus count). The next call deletes without inserting (count 0), so it adds nothing.
            watcher.onTextChanged(editText.getText(), 10, 0, 3);
            watcher.onTextChanged(editText.getText(), 3, 2, 0);
            assertEquals(List.of("10-13"), emoji.processed);

            emoji.state = 0;
            // With state 0 the watcher registers for initialization instead of processing. Two
            // edits register the same watcher object twice.
            watcher.onTextChanged(editText.getText(), 0, 0, 1);
            watcher.onTextChanged(editText.getText(), 1, 0, 1);
            assertEquals(2, emoji.callbacks.size());
            assertSame(emoji.callbacks.get(0), emoji.callbacks.get(1));
            emoji.state = 1;
            // When initialization fires with state 1, the whole text is processed: "hello world"
            // is 11 characters, giving 0-11.
            emoji.callbacks.get(0).onInitialized();
            assertEquals(List.of("10-13", "0-11"), emoji.processed);
        } finally {
            EmojiManager.instance = null;
        }
    }

    @Test
    public void drawableMutateClonesItsColoursOnce() {
        // The state object is shared with the test, so changes made by mutate are visible through
        // it.
        ShapeState shared = new ShapeState();
        shared.baseColors = new int[]{1};
        shared.altColors = new int[]{2};
        ThemedStateDrawable drawable = new ThemedStateDrawable() {
            @Override public boolean onStateChange(int[] state) { return false; }
            @Override public void draw(Canvas canvas) { }
            @Override public void setAlpha(int alpha) { }
            @Override public void setColorFilter(ColorFilter colorFilter) { }
            @Override public int getOpacity() { return 0; }
        };
        drawable.state = shared;
        int[] base = shared.baseColors;
        // The first mutate swaps in a copy of the colour arrays with the same values. The second
        // mutate leaves that copy in place, so cloning happens only once.
        drawable.mutate();
        int[] cloned = shared.baseColors;
        assertNotSame(base, cloned);
        assertEquals(1, cloned[0]);
        drawable.mutate();
        assertSame(cloned, shared.baseColors);
    }

    @Test
    public void lifecycleFragmentSendsStartOnceWhilePending() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        // This is the androidx registry; its full name separates it from the same-named class in
        // this package used below.
        androidx.lifecycle.LifecycleRegistry process = new androidx.lifecycle.LifecycleRegistry(controller.get());
        List<Lifecycle.Event> events = new ArrayList<>();
        process.addObserver((LifecycleEventObserver) (owner, event) -> events.add(event));
        LifecycleFragment fragment = new LifecycleFragment();
        // Events flow from the fragment through the holder's registry and the dispatcher into the
        // process registry that the observer watches.
        fragment.lifecycleHolder = new LifecycleRegistryHolder(new LifecycleRegistry(new LifecycleDispatcher(process)));
        controller.get().getFragmentManager().beginTransaction().add(fragment, "lifecycle").commitNow();
        // The activity stops and starts again, and the fragment counts two starts. Even so, the
        // process registry receives ON_START only once and never sees a pause or stop.
        controller.pause().stop().start().resume();
        assertEquals(List.of(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), events);
        assertEquals(2, fragment.lifecycleHolder.registry.startedCount);
    }

    @Test
    public void nodeProviderHandsBackTheDelegatesNode() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        AccessibilityNodeProviderWrapper provider = new AccessibilityNodeProviderWrapper(new NodeProviderDelegate() {
            // Only id 7 yields a node. Any other id returns null, which the wrapper must pass
            // through rather than unwrap.
            @Override public NodeInfoHolder createNodeInfo(int id) { return id == 7 ? new NodeInfoHolder(node) : null; }
            @Override public boolean performAction(int id, int action, android.os.Bundle arguments) { return id == 7; }
        }) { };
        assertSame(node, provider.createAccessibilityNodeInfo(7));
        assertNull(provider.createAccessibilityNodeInfo(8));
        assertTrue(provider.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
    }

    @Test
    public void menuClickGoesToTheListenerWithTheWrappedItem() {
        MenuItem wrapped = new RoboMenuItem(2);
        List<MenuItem> clicked = new ArrayList<>();
        // The first function maps the clicked item to the wrapped one; the listener receives only
        // that wrapped item.
        MenuItemClickDelegate delegate = new MenuItemClickDelegate(item -> wrapped, item -> clicked.add(item));
        assertTrue(delegate.onMenuItemClick(new RoboMenuItem(1)));
        assertEquals(List.of(wrapped), clicked);
    }

    @Test
    public void evaluatorSnapsSmallValuesToZero() {
        FloatEvaluatorAdapter adapter = new FloatEvaluatorAdapter();
        adapter.evaluator = new FloatEvaluator();
        // Plain interpolation would give 0.05 here, but the adapter returns exactly zero. A full
        // fraction still passes 0.5 through unchanged.
        assertEquals(0f, (Float) adapter.evaluate(0.5f, 0f, 0.1f), 0f);
        assertEquals(0.5f, (Float) adapter.evaluate(0.5f, 0f, 1f), 0f);
    }
}
