/*
 * Finds a shortest four-way path across a grid stored as a flat row-major int array, where cell
 * (x, y) sits at index y * mapWidth + x. The constructor seeds the open list with the start node,
 * and findPath then calls iterate until the node just taken off the open list is the target or the
 * open list is empty. Each iterate moves the lowest-F open node into the closed list and passes
 * its in-bounds neighbours to processNode. processNode adds unseen walkable cells or re-parents
 * cheaper ones, both measured from the shared currentNode.
 */
package com.norlenex.engine;

import java.util.ArrayList;

public class AStarPathFinder {
    public int STEP_COST = 10;
    
    // Map cells greater than 0 are walkable, cells equal to 0 are walls.
    public int[] map;
    public int mapWidth;
    public int startx;
    public int starty;
    public int endx;
    public int endy;
    
    public ArrayList<PathNode> opened;
    public ArrayList<PathNode> closed;
    
    /**
     * Cost fields follow the usual A* split: G is the cost from the start in STEP_COST units per
     * step, H is the Manhattan distance to the target in cells, and F is G + H, which iterate uses
     * to pick the next node.
     */
    public class PathNode implements Comparable {
        // Holds position, parent link and path costs of a single node.
        public int x;
        public int y;
        public PathNode parent;
        public int F;
        public int G;
        public int H;
        public PathNode(int x, int y, PathNode parent) {
            this.x = x;
            this.y = y;
            this.parent = parent;
            this.F = 0;
            this.G = 0;
            this.H = 0;
        }
        public int manhattanDist(int endx, int endy) {
            return Math.abs(this.x - endx) + Math.abs(this.y - endy);
        }
        /**
         * Returns 0 only for a node on the same cell and -1 otherwise; equals depends on it for
         * the contains and indexOf lookups on the lists.
         */
        public int compareTo(Object second) {
            return this.x == ((PathNode)second).x && this.y == ((PathNode)second).y ? 0 : -1;
        }
        // Nodes are the same cell when x and y match, so the open and closed lists find them.
        @Override
        public boolean equals(Object second) {
            return second instanceof PathNode && compareTo(second) == 0;
        }
        @Override
        public int hashCode() {
            return 31 * x + y;
        }
    }
    
    /**
     * The map length must be a whole multiple of mapwidth, because iterate derives the row count
     * from it. currentNode is set to the start node here so that findPath can test it before the
     * first iterate; when start equals the target, findPath does nothing.
     */
    public AStarPathFinder(int startx, int starty, int endx, int endy, int[]map, int mapwidth) {
        this.map = map;
        this.mapWidth = mapwidth;
        this.startx = startx;
        this.starty = starty;
        this.endx = endx;
        this.endy = endy;
        
        this.opened = new ArrayList<PathNode>();
        this.closed = new ArrayList<PathNode>();
        
        this.opened.add(new PathNode(startx, starty, null));
        
        currentNode = this.opened.get(0);
    }
    
    /**
     * Ends with currentNode on the target, its parents leading back to the start, or with the
     * open list empty when the target can't be reached.
     */
    public void findPath() {
        while(!(currentNode.x == endx && currentNode.y == endy) && !this.opened.isEmpty()) iterate();
    }
    
    private PathNode currentNode;
    /**
     * Must not be called on an empty open list, because minInd stays 0 and remove would throw;
     * findPath checks for this before each call.
     */
    public void iterate() {
        int min = Integer.MAX_VALUE;
        int minInd = 0;
        
        // A linear scan with strict < keeps the earliest node on ties; for example, F values [35,
        // 33, 33] pick index 1.
        for(int i = 0; i < this.opened.size(); i++) {
            if(this.opened.get(i).F < min) {
                min = this.opened.get(i).F;
                minInd = i;
            }
        }
        
        currentNode = this.opened.remove(minInd);
        this.closed.add(currentNode);
        
        // Neighbours go in the order y-1, x+1, y+1, x-1, and each is added only inside the grid,
        // so processNode never indexes outside the map.
        if (currentNode.y > 0) {
            processNode(new PathNode(currentNode.x, currentNode.y - 1, currentNode));
        }
        if (currentNode.x < mapWidth - 1) {
            processNode(new PathNode(currentNode.x + 1, currentNode.y, currentNode));
        }
        // The row count is map.length / mapWidth; for example, 12 cells at width 4 give 3 rows, so
        // a y+1 neighbour exists only for y < 2.
        if (currentNode.y < map.length / mapWidth - 1) {
            processNode(new PathNode(currentNode.x, currentNode.y + 1, currentNode));
        }
        if (currentNode.x > 0) {
            processNode(new PathNode(currentNode.x - 1, currentNode.y, currentNode));
        }
        
    }
    
    /**
     * Skips walls (value 0) and closed cells. A new cell gets G from currentNode plus STEP_COST;
     * for example, currentNode G 20 at (1,1) with target (4,3) gives G 30, H 5, F 35.
     */
    public void processNode(PathNode currentNeighbor) {
        if (map[currentNeighbor.y * mapWidth + currentNeighbor.x] > 0 && !this.closed.contains(currentNeighbor)) {
            if (!this.opened.contains(currentNeighbor)) {
                currentNeighbor.G = currentNode.G + STEP_COST;
                currentNeighbor.H = currentNeighbor.manhattanDist(endx, endy);
                currentNeighbor.F = currentNeighbor.G + currentNeighbor.H;
                this.opened.add(currentNeighbor);
            } else {
                PathNode existing = this.opened.get(this.opened.indexOf(currentNeighbor));
                // A cell already open is matched by x and y. It takes currentNode as its parent
                // only when that path is strictly cheaper, and its stored H is reused.
                if (currentNode.G + STEP_COST < existing.G) {
                    existing.parent = currentNode;
                    existing.G = currentNode.G + STEP_COST;
                    existing.F = existing.G + existing.H;
                }
            }
        }
    }
}
