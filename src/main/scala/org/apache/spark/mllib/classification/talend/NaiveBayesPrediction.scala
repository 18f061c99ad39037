/*
 * Trains a multinomial naive Bayes model with additive smoothing lambda, from per-label document
 * counts and per-field term-frequency sums, and wraps the result as a NaiveBayesPredictModel.
 * train must run before any predict method, because those delegate to nbModel, which only train
 * sets.
 */
package org.apache.spark.mllib.classification.talend

import org.apache.spark.mllib.linalg._
import org.apache.spark.mllib.classification.NaiveBayes
import org.apache.spark.rdd.RDD
import scala.collection.mutable
import breeze.linalg.{sum => brzSum}

class NaiveBayesPrediction(private var lambda: Double) extends NaiveBayes {
  private[mllib] var nbModel: NaiveBayesPredictModel = null

  def this() = this(1.0)

  /**
   * @param data an array of tuples of the form (label, count, per-field term frequencies)
   */
  def train(data: Array[(String, Long, Array[List[Double]])]) = {
    
    val aggregated = data.map(p => (p._1, (p._2, p._3)))
    val numLabels = aggregated.length
    val numDocuments = {
      var n = 0L
      aggregated.foreach {
        case (label, (n_i, sumTermFreqs)) =>
          n += n_i
      }
      n
    }
    // The feature count comes from the first entry's field sizes, so data must be non-empty and
    // every entry must share that field layout.
    val numFeatures = {val (label, (n, v)) = aggregated(0); var num = 0 ; v.foreach{bdv => num += bdv.size}; num}

    val labels = new Array[String](numLabels)
    val pi = new Array[Double](numLabels)
    val theta = Array.fill(numLabels)(new Array[Double](numFeatures))

    // Example: document counts 3 and 1 with lambda 1 give priors log(4/6) and log(2/6).
    val piLogDenom = math.log(numDocuments + numLabels * lambda)
    var i = 0

    aggregated.foreach {
      case (label, (n, sumTermFreqs)) =>
        labels(i) = label
        pi(i) = math.log(n + lambda) - piLogDenom
        // Maps a flat feature index to (field index, index within the field).
        val featureIndexMap = mutable.Map[Int, Tuple2[Int, Int]]()
        var indexOfField = 0
        var accIndex = 0
        // Fields are laid out in order, so with field sizes 2 and 3, flat index 3 maps to (1, 1).
        sumTermFreqs.foreach({ case (field) => {
          for(currIdx <- 0 until field.size) {
            featureIndexMap.put(accIndex, (indexOfField, currIdx))
            accIndex = accIndex + 1
          }
          indexOfField += 1
        }
        })
        var j = 0
        while (j < numFeatures) {
          
          val currFieldVector: List[Double] = sumTermFreqs(featureIndexMap(j)._1)
          val thetaLogDenom = {
            // Smoothing is normalised within each field: a field whose frequencies sum to 5 over 3
            // terms gives log(5 + 3*lambda), so each field's probabilities sum to one per label.
            math.log(brzSum(currFieldVector) + ( currFieldVector.size) * lambda)}
            
          val currFreq = currFieldVector(featureIndexMap(j)._2)
          theta(i)(j) = math.log(currFreq + lambda) - thetaLogDenom
          
          j += 1
        }
        i += 1
    }
    // The numeric labels are the positions 0 to numLabels-1, so predict returns the label's index
    // in labels.
    nbModel  = new NaiveBayesPredictModel(Array.tabulate(numLabels)(_.toDouble), labels, pi, theta)
    
  }
  
  def predictAsString(testData: RDD[Vector]): RDD[String] = nbModel.predictAsString(testData)
  
  def predict(testData: RDD[Vector]): RDD[Double] = nbModel.predict(testData)
  
  def predictAsString(testData: Vector): String = nbModel.predictAsString(testData)
  
  def predict(testData: Vector): Double = nbModel.predict(testData)
}

object NaiveBayesPrediction extends Serializable {
  
  def createNaiveBayesPrediction() = {
    new NaiveBayesPrediction
  }
}
