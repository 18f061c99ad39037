/*
 * Scores a feature vector against a trained naive Bayes model and returns the string label with
 * the highest log-posterior. The parent model gets the numeric labels, while Breeze copies of pi
 * and theta serve string prediction; theta(0) sets the column count, so theta needs at least one
 * row.
 */
package org.apache.spark.mllib.classification.talend

import org.apache.spark.mllib.classification.NaiveBayesModel
import breeze.linalg.{DenseVector => BDV, DenseMatrix=>BDM, argmax => brzArgmax}
import org.apache.spark.mllib.linalg.Vector
import org.apache.spark.rdd.RDD

class NaiveBayesPredictModel private[mllib] (labelsDouble: Array[Double], labelsString: Array[String], pi: Array[Double], theta: Array[Array[Double]]) extends NaiveBayesModel(labelsDouble, pi, theta) {
  
  private val brzPi = new BDV[Double](pi)
  private val brzTheta = new BDM[Double](theta.length, theta(0).length)

  // Copy theta into the Breeze matrix.
  {var i = 0
  while (i < theta.length) {
    var j = 0
    while (j < theta(i).length) {
      brzTheta.update(i, j, theta(i)(j))
      j += 1
    }
    i += 1
  }}

  
  // Bulk prediction.
  def predictAsString(testData: RDD[Vector]): RDD[String] = {
    // Broadcasting ships the model once per executor, and each partition reads it once.
    val bcModel = testData.context.broadcast(this)
    testData.mapPartitions { iter =>
      val model = bcModel.value
      iter.map(model.predictAsString)
    }
  }

  // Prediction for a single instance.
  def predictAsString(testData: Vector): String = {
    // The index k with the largest pi(k) plus theta row k dot x picks labelsString(k).
    labelsString(brzArgmax((brzPi + brzTheta * testData.toBreeze)))

  }
}
