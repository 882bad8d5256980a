package net.cydelix.mics;

/**
 * Viewableなインターフェース
 * <P>
 * クラスがViewableを実装していれば，MicsArchitectureが提供するViewerツリーにそのクラス
 * が表示される．これによってあるクラスの状態をGUIで表示することができる．<BR>
 * 
 * <P>
 * 
 */
public interface MicsViewable 
{
    /**
     * The composite forwards this call to its viewer and does nothing when it has no viewer.
     */
    void show();
}
