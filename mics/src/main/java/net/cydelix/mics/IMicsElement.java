package net.cydelix.mics;

/**
 * MICS内で動作する基本素子のためのインターフェース
 * <P>
 * MICS内で動作する素子（プロセッサ，メモリ，入出力素子）が実装すべきインターフェース．
 * GUIで表示するためのID，画像などのデータも指定する．
 * <P>
 * 
 */
public interface IMicsElement 
{
    /**
     * Composite lookups call equals on this value, so it must not be null.
     */
    String id();

    //シミュレーションを最初からやり直す
    void reset();    
}
