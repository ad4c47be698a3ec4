package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968865;
        public static final int keylines = 2130969132;
        public static final int layout_anchor = 2130969143;
        public static final int layout_anchorGravity = 2130969144;
        public static final int layout_behavior = 2130969145;
        public static final int layout_dodgeInsetEdges = 2130969194;
        public static final int layout_insetEdge = 2130969204;
        public static final int layout_keyline = 2130969205;
        public static final int statusBarBackground = 2130969515;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131296455;
        public static final int end = 2131296585;
        public static final int left = 2131296656;
        public static final int none = 2131296750;
        public static final int right = 2131296784;
        public static final int start = 2131296840;
        public static final int top = 2131296896;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131821612;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{attr.keylines, attr.statusBarBackground};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, attr.layout_anchor, attr.layout_anchorGravity, attr.layout_behavior, attr.layout_dodgeInsetEdges, attr.layout_insetEdge, attr.layout_keyline};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        private styleable() {
        }
    }

    private R() {
    }
}
