/*
 * Defines the contract each tab control in the main tab folder fulfils: a description, file and
 * directory access, and paired capability checks and actions. TimeMainComposite reads the
 * translate, geometry, orientation, ORF and motif checks of the selected tab to enable ribbon
 * buttons.
 */
package com.calvetro.time;

import java.io.File;

public interface ITimeTab {

	public String getDescription();

	public File getFile();

	public File getDirectory();

	public void setFile(File file);

	public void setDirectory(File f);

	public boolean canSave();

	public boolean canSaveAs();

	public boolean canUndo();

	public void undo();

	public boolean canRedo();

	public void redo();

	public boolean canCut();

	public void cut();

	public boolean canCopy();

	public void copy();

	public boolean canPaste();

	public void paste();

	public boolean canLockUnlock();

	public boolean isLocked();

	public void switchLock();

	public boolean canTranslate();

	public boolean canChangeGeometry();

	public boolean canChangeOrientation();

	public boolean canFindORFs();

	public boolean canFindMotifs();
}
