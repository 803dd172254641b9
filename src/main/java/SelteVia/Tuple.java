package SelteVia;

import java.util.ArrayList;

/**
 * Tuple is a Row composed of values
 */
public class Tuple extends ArrayList<Value> implements Row {
    
    private int rootLevel;
    private int depth = 1;


    /**
     * Create an empty Tuple
     * @param rootLevel root level containing this
     */
    private Tuple(int rootLevel,int depth){
        this.rootLevel = rootLevel;
        this.depth = depth;
    }
    
    /**
     * Create an empty Tuple
     * @param rootLevel root level containing this
     */
    public Tuple(int rootLevel) {
        this(rootLevel,1);
    }
    
    private Tuple(Row other,int depth)throws Exception {
        for (Value element : other) {
            addFlattened(element);
        }
        rootLevel = other.getRootLevel();
        this.depth = depth;
    }




    @Override
    public int getRootLevel() {
        return rootLevel;
    }

    @Override
    public int getDepth(){
        return depth;
    }
    
    @Override
    public Row deeper()throws Exception {
        return new Tuple(this,depth+1);
    }

    @Override
    public void addFlattened(Value element) {
        if (element instanceof Row) {
            Row row = (Row)element;
            for (Value value: row) {
                add(value);
            }
        } else {
            add(element);
        }
    }
    
    /**
     * return the hashCode for this tuple
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    /**
     * return the hashKey for this tuple
     * @return - the key
     */
    public Object hashKey() {
        return this.hashCode();
    }

    @Override
    public Value itemAt(int index) {
        return super.get(index);
    }
    
}
