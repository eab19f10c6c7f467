/*
 * A mutable x,y pointer position whose equality and hash depend only on the two coordinates.
 */
package belroria.collab;

/** The pointer position sent with a chat message (RT_SESSION_MESSAGES.pointer_xy, JSON {x:..,y:..}).
 * 
 */
public class CollabPointer {

    int x;
    int y;

    public CollabPointer() {
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CollabPointer))
            return false;
        CollabPointer other = (CollabPointer) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Equal pointers get equal hashes; for example (1,2) hashes to 31*1+2 = 33.
        return 31 * x + y;
    }
}
