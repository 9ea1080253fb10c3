/*
 * Keeps one shared dictionary selector and the dictionary engine chosen through it in static
 * fields. applySelection reads the current selection and either clears engine or points it at a
 * loaded MNDictEngineInterfaceChKr, reusing the shared instance when one exists.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

import com.QuanoTra.MNLogInKeyboard.MNDictEngineInterfaceChKr;

public class ChKrDictionary extends PluginSelector
  implements ServiceCallbacks
{
  public static ChKrDictionary instance = null;
  public static MNDictEngineInterfaceChKr engine = null;
  public static int state = 0;

  public ChKrDictionary(Context context, String name, String preferenceKey)
  {
    super(context, name, preferenceKey);
    source = this;
  }

  public static void applySelection(Context context, ChKrDictionary dictionary)
  {
    PluginSelector.Selection selection = dictionary.readCurrentSelection();
    // A "." or "android.default" package means no dictionary was chosen, as in the entry
    // createResult builds.
    if ((selection.packageName.equals(".")) || (selection.packageName.equals("android.default")))
    {
      engine = null;
      return;
    }
    MNDictEngineInterfaceChKr current = MNDictEngineInterfaceChKr.instance;
    if (current == null)
    {
      MNDictEngineInterfaceChKr.instance = new MNDictEngineInterfaceChKr(context, selection.packageName);
      current = MNDictEngineInterfaceChKr.instance;
    }
    engine = current;
    // If whether the engine's package is installed disagrees with whether the engine loaded, the
    // shared instance is rebuilt with a null package.
    if (MNStdUtils.isPackageInstalled(context, MNDictEngineInterfaceChKr.packageName) != engine.isLoaded())
    {
      MNDictEngineInterfaceChKr.instance = new MNDictEngineInterfaceChKr(context, null);
      engine = MNDictEngineInterfaceChKr.instance;
    }
    // Afterwards callers can treat a non-null engine as loaded.
    if (!engine.isLoaded())
      engine = null;
    state = 239;
  }

  public static ChKrDictionary getInstance(Context context)
  {
    if (instance == null)
      instance = new ChKrDictionary(context, "MNDict", "pref_mn_ChKrDict");
    return instance;
  }

  @Override
  public PluginSelector.Selection createResult(Context context, int index)
  {
    // Every index yields the same "none" entry, whose "." package makes applySelection clear the
    // engine.
    Selection selection = new Selection();
    selection.last = false;
    selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "label_chkr_dict_none"));
    selection.packageName = ".";
    selection.sourceDir = "android.default";
    return selection;
  }

  @Override
  public String getDefaultSelection()
  {
    return ".;.;.;.";
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onStop()
  {
  }
}
