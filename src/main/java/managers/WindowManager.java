/*
 * Keeps a static registry of GUI windows, at most one per class name since add skips a class
 * already present, plus a stack of focused window class names. Lookups and hiding match windows by
 * fully qualified class name, compared case-insensitively. setFocus pushes or removes names, and
 * hasFocus and hideFocusedWindow treat the last entry as the focused window. Methods other than
 * remove synchronize on the class.
 */
package managers;

import gui.Window;

import java.util.ArrayList;
import java.util.Iterator;

public class WindowManager {

    private static ArrayList<Window> windows = new ArrayList<Window>();
    private static ArrayList<String> focus = new ArrayList<String>();

    public synchronized static void add(Window w) {
        if(!contains(w.getClass().getName())) {
        	windows.add(w);
        }
    }

    /**
     * Empties both the registry and the focus stack without hiding any window.
     */
    public synchronized static void clear() {
        windows.clear();
        focus.clear();
    }

    public synchronized static void closeAll() {
        WindowManager.closeAll(null);
    }

    // Hides every visible window except the one whose class name matches "except"
    public synchronized static void closeAll(String except) {
    	// Iterating a shallow copy lets the registry change during hide calls without breaking
    	// this iterator.
    	ArrayList<Window> clone = (ArrayList<Window>) windows.clone();
        Iterator<Window> iterator = clone.iterator();
        while(iterator.hasNext()) {
            Window w = iterator.next();
            // A null except hides every visible window.
            if((except==null)||(!w.getClass().getName().equalsIgnoreCase(except))) {
                if(w.isVisible()) {
                    w.hide();
                }
            }
        }
        clone.clear();
    }

    public synchronized static boolean contains(String className) {
        Iterator<Window> iterator = windows.iterator();
        while(iterator.hasNext()) {
            Window w = iterator.next();
            if(w.getClass().getName().equalsIgnoreCase(className)) {
                return true;
            }
        }
        return false;
    }

    public synchronized static boolean hasFocus(String windowClassName) {
        // The most recently pushed name holds focus; an empty stack means nothing is focused.
        return focus.size()>=1 && focus.get(focus.size()-1).equalsIgnoreCase(windowClassName);
    }

    public synchronized static boolean hasWindows() {
        return windows.size()>0;
    }

    private synchronized static void hide(String className) {
    	ArrayList<Window> clone = (ArrayList<Window>) windows.clone();
        Iterator<Window> iterator = clone.iterator();
        while(iterator.hasNext()) {
            Window w = iterator.next();
            if(w.getClass().getName().equalsIgnoreCase(className)) {
                if(w.isVisible()) {
                    w.hide();
                }
            }
        }
        clone.clear();
    }

    public synchronized static void hideFocusedWindow() {
        if(focus.size()>=1) {
            // Hides every visible registered window of the focused class but leaves the focus
            // entry in place for setFocus to change.
            hide(focus.get(focus.size()-1));
        }
    }

    public synchronized static boolean isAnyWindowVisible() {
    	try {
	        Iterator<Window> iterator = windows.iterator();
	        while(iterator.hasNext()) {
	            Window w = iterator.next();
	            	if(w!=null) {
		                if(w.isVisible()) {
		                    // Only windows that are both visible and focusable count. Null entries
		                    // are skipped, and any exception ends the scan with false.
		                    if(w.isFocusable()) {
		                        return true;
		                    }
		                }
	            	}
	        }
    	} catch(Exception e) {
    		
    	}
        return false;
    }

    public synchronized static boolean isVisible(String className) {
        Iterator<Window> iterator = windows.iterator();
        while(iterator.hasNext()) {
            Window w = iterator.next();
            if(w.getClass().getName().equalsIgnoreCase(className)) {
                if(w.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void remove(Window w) {
        windows.remove(w);
    }

    public synchronized static void setFocus(Window w,boolean set) {
        if(set) {
            focus.add(w.getClass().getName());
        } else {
            // ArrayList.remove drops only the first matching name, so a name pushed twice needs
            // two removals before it leaves the stack.
            focus.remove(w.getClass().getName());
        }
    }
}
