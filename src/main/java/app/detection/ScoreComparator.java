/*
 * Orders corner candidates by angle. Those at or below 95 come first, largest angle first, and
 * those above 95 come after in ascending order; for example, 80, 100, 90 and 120 sort as 90, 80,
 * 100, 120.
 */
package app.detection;

import java.util.Comparator;

/**
 * Comparador para Candidatos a esquinas por angulo
 */
class ScoreComparator implements Comparator<EdgeCandidate> {
    final PolygonProcessor caller;

    ScoreComparator(PolygonProcessor caller) {
        this.caller=caller;
    }

    @Override
    public int compare(EdgeCandidate edgeCandidate, EdgeCandidate t1) {
        if (edgeCandidate.angle > 95.0 && t1.angle > 95.0) {
            return Double.compare(edgeCandidate.angle, t1.angle);
        }
        if (edgeCandidate.angle > 95.0) {
            return 1;
        }
        if (t1.angle > 95.0) {
            return -1;
        }
        if (edgeCandidate.angle == t1.angle) {
            return 0;
        }
        return (edgeCandidate.angle > t1.angle) ? -1 : 1;
    }
}
