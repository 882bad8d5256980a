/*
 * Base for simulator elements built from an XML node. initialize_base stores the id and the owning
 * composite, reads an optional appearance child into position, size and image, and then calls the
 * subclass's initialize. The protected helpers wrap XMLParser lookups and return null when a node
 * or attribute is missing instead of throwing, so any appearance field can be null.
 */
package net.cydelix.mics;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;

import org.w3c.dom.Node;

public abstract class MicsElement implements IMicsElement 
{
    private String _id;
    /**
     * Owning composite, which composite lookups fall back to when an id is not found locally; it
     * is set in initialize_base and stays null until then.
     */
    protected MicsCompositeElement composite;
    private Appearance appearance;

    public class Appearance 
    {
        public final Integer x;
        public final Integer y;
        public final Integer width;
        public final Integer height;
        public final String image;

        Appearance(String basedir, Node node) 
        {
            String v = null;
            // A given image path is joined to the base directory with "/", so basedir "conf" and
            // image "cpu.png" give "conf/cpu.png". Without the attribute, the subclass's
            // getImagePath() supplies the default.
            if ((v = getAttributeAsString(node, "image")) != null) 
            {
                this.image = basedir + "/" + v;
            } 
            else 
            {
                //Default
                this.image = getImagePath();
            }
            // Each field is null when the appearance node or the attribute is missing, since
            // getAttributeAsInt returns null in that case.
            this.x = getAttributeAsInt(node, "x");
            this.y = getAttributeAsInt(node, "y");
            this.width = getAttributeAsInt(node, "width");
            this.height = getAttributeAsInt(node, "height");
        }
    }

    public Appearance getAppearance() 
    {
        return appearance;
    }

    //idとcompositeを設定し，appearanceを読み込んだ後でinitialize()を呼ぶ
    public void initialize_base(MicsCompositeElement composite, String basedir,
                String id, Node node)
        throws MicsException
    {
        _id = id;
        this.composite = composite;
        // The appearance is built before initialize runs, so a subclass can already use
        // getAppearance() there. If the appearance node is missing, every numeric field is null
        // and the image falls back to getImagePath().
        appearance = new Appearance(basedir, getNamedNode(node, "appearance"));
        initialize(basedir, node);
    }

    public abstract void initialize(String basedir, Node node) throws MicsException;

    /**
     * シミュレータ実行中のエレメント状態を返す．
     * @return 状態
     */
    public String getInfo() 
    {
        String ret = "";
        ret += "id: " + id() + "\n";
        ret += "class: " + getClass().getName() + "\n";
        ret += "Override MicsElement.getInfo() to print information\n";
        return ret;
    }

    public String id() 
    {
        return _id;
    }

    //編集中に自分を参照しているElementsのリストを返す
    public abstract String[] getConnectedElements();

    public abstract String getImagePath();
    
    public void shutdown() 
    {
    }

    protected Node[] getNamedNodeArray(Node node, String name) 
    {
        return XMLParser.getNamedNodeArray(node, name);
    }

    protected Node getNamedNode(Node node, String name)
    {
        try 
        {
            return XMLParser.getNamedNode(node, name);
        } 
        catch (XMLParserException e) 
        {
            return null;
        }
    }

    protected String getAttributeAsString(Node node, String name) 
    {
        if (node != null) 
        {
            try 
            {
                return XMLParser.getAttribute(node, name).getNodeValue();
            } 
            catch (XMLParserException e)
            {
                //attribute not exist
            }
        }
        return null;
    }

    protected Integer getAttributeAsInt(Node node, String name) 
    {
        if (node != null) 
        {
            try 
            {
                // DataUtil.parseInt converts the attribute text; only XMLParserException is caught
                // here.
                return new Integer(
                        DataUtil.parseInt(XMLParser.getAttribute(node, name).getNodeValue())
                        );
            } 
            catch (XMLParserException e)
            {
                //attribute not exist
            }
        }
        return null;
    }
}
