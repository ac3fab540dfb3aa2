// Stand-in for the Adobe AIR runtime's Java side (FlashRuntimeExtensions): an ActionScript value
// holding a String, a Boolean or an int. Reading it as another type throws, as AIR's does.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public int getAsInt() {
        return as(Integer.class);
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    public String getAsString() {
        return as(String.class);
    }

    /**
     * A mismatch throws IllegalStateException; AIR throws FRETypeMismatchException.
     */
    private <T> T as(Class<T> type) {
        if (!type.isInstance(value)) {
            throw new IllegalStateException("type mismatch: the object holds " + value + ", not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
