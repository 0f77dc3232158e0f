package net.lantavik.android.preference;

public final class R 
{
    private R() {}
    
    public static final class id 
    {
        public static final int slider_preference_layout = 0x7f0900e3;
        public static final int slider_preference_seekbar = 0x7f0900e4;

        private id() {}
    }
    
    public static final class layout 
    {
        public static final int slider_preference_dialog = 0x7f0c004a;

        private layout() {}
    }
    
    public static final class styleable 
    {
        public static final int SliderPreference_android_summary = 0;

        public static final int[] SliderPreference =
        {
            android.R.attr.summary
        };

        private styleable() {}
    }
}
