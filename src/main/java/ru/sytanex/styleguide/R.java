package ru.sytanex.styleguide;

public final class R {
  private R() {}

  public static final class color {
    public static int token_gallery_accent = 2130837510;
    public static int token_gallery_background = 2130837511;

    private color() {}
  }

  public static final class drawable {
    public static int token_gallery_icon = 2130968595;

    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131230721;
    public static int invalid_apk_signature = 2131230737;

    private string() {}
  }

  public static final class style {
    public static int Theme_TokenGallery = 2131296265;

    private style() {}
  }
}
