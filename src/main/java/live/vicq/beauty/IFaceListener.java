package live.vicq.beauty;

/** Face tracking result of the beauty filter: the number of faces in the current frame. */
public interface IFaceListener {
    void onTracking(int faceCount);
}
