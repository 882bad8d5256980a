package net.cydelix.mics;

/**
 * 実行可能なエレメントインターフェース
 * <P>
 * 
 * @see MicsProcessor 
 */
public interface ExecutableElement extends IMicsElement
{
    /**
     * 一回目の実行を行う．
     * <P>
     * 実行可能なエレメントは，１サイクルの実行を２回に分けて行う．<BR>
     * MicsProcessorクラスの場合は，アドレス生成などが，第一相．
     * ALU実行が第二相と分けて行うことができる．この実装によってパイプライン化なども
     * 実現できる．
     * <P>
     * パイプライン化のため，実行を二回に分けるが．１サイクルのなかでの，どの相から
     * 実行するか，など順序は厳密には保証されないため，並列性が高いようにコーディング
     * すべきである．
     * @return 実行情報
     * @throws MicsException エラーが起きた時にはMicsExceptionを投げる．
     * @see ExecInfo
     */
    ExecInfo exec_first() throws MicsException; // first phase
    /**
     * Within one composite step, every element's first phase runs before any second phase. A null
     * result adds no cycles.
     */
    ExecInfo exec_second() throws MicsException; // second phase
}
