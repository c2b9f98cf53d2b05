/*
 * Holds an int id and an int distance together as a package-private pair.
 */
package jp.co.prineza.myschedule.model;

class SortData {

	int sisetuId_;

	int distance_;

	SortData(int sisetuId, int distance) {
		sisetuId_ = sisetuId;
		distance_ = distance;

	}
}
